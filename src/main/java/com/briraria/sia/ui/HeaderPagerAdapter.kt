/*
 * Pages a fixed list of fragments in a view pager, giving each page by position and titling it
 * from tabTitle.
 */
package com.briraria.sia.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class HeaderPagerAdapter(
    fragmentManager: FragmentManager,
    private val fragmentList: List<Fragment>
) :
    FragmentStatePagerAdapter(fragmentManager) {
    val tabTitle: Array<String> = arrayOf("", "FLIGHTS", "MAP")

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    /**
     * Titles are looked up by index in a three-entry array, so a fourth fragment throws here; the
     * first page gets an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitle[position]
    }
}
