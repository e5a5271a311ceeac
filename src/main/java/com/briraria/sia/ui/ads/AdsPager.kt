/*
 * Builds one ad page per list entry: entries whose campaginType equals "Video" get a
 * VideoAdFragment, and all others get an AdsFragment, each made through its newInstance factory.
 */
package com.briraria.sia.ui.ads

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.briraria.sia.model.AdsType

class AdsPager(fm: FragmentManager, private val adsList: List<AdsType>) :
    FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        if (adsList[position].campaginType == "Video") {
            return VideoAdFragment.newInstance(adsList[position])
        }
        return AdsFragment.newInstance(adsList[position])
    }

    override fun getCount(): Int {
        return adsList.size
    }
}
