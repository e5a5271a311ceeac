/*
 * Header row of a sectioned list, holding its section number and title text, typed HEADER.
 */
package com.briraria.sia.ui.flight

class SectionHeader(private var section: Int, private val header: String) : Section {
    override fun type(): Int {
        return Section.HEADER
    }

    override fun section(): Int {
        return section
    }

    fun sectionHeader(): String {
        return header
    }

}
