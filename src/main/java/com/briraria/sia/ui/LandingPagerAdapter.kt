package com.briraria.sia.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * pageTitles gives page titles by position, so it needs at least as many entries as fragmentList
 * or getPageTitle throws.
 */
class LandingPagerAdapter(
    fragmentManager: FragmentManager,
    val fragmentList: List<Fragment>,
    val pageTitles: Array<String>
) :
    FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pageTitles[position]
    }
}
