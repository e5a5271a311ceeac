/*
 * Pairs a mutable integer imageResource with a mutable name.
 */
package com.briraria.sia.model

data class ContentModel(var imageResource:Int,var name: String)
