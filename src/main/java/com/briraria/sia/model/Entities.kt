/*
 * Holds one optional list of strings plus three untyped values, only DATE non-null.
 */
package com.briraria.sia.model

data class Entities(
    val POIS:ArrayList<String>?,
    val DATE:Any,
    val FNUM:Any?,
    val GPE:Any?
)
