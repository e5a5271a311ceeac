/*
 * Row contract for sectioned lists: a kind, HEADER 0 or ITEM 1, and section.
 */
package com.briraria.sia.ui.flight

interface Section {
    fun type(): Int
    fun section(): Int

    companion object {
        val HEADER: Int
            get() = 0
    }

    val ITEM: Int
        get() = 1
}
