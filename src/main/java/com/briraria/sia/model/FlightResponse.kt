/*
 * Wraps a response's success flag, status and message with lists of Flight and PoiDetail.
 */
package com.briraria.sia.model

data class FlightResponse(
    val success:Boolean,
    val status:Int,
      val  message:String,
    val  flights : List<Flight>,
    val  data :List<PoiDetail>
)
