/*
 * Pairs a type label with optional lists of ads and T items.
 */
package com.briraria.sia.model

data class ViewType<T> (

   val adType : List<AdsType> ?= null,

   val data : List<T> ?= null,

   val type : String
)
