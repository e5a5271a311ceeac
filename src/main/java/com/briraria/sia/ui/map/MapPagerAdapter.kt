/*
 * Supplies a fixed list of fragments to a ViewPager, one page per entry, with page titles taken by
 * position from a five-entry array.
 */
package com.briraria.sia.ui.map

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class MapPagerAdapter(fragmentManager: FragmentManager, private val fragmentList: List<Fragment>):
    FragmentStatePagerAdapter(fragmentManager)
{
       val tabTitle= arrayOf("All places", " Food & Drink ", " Shopping ", " Service ", " Facility ")

       override fun getItem(position: Int): Fragment {
            // get item at position
        return fragmentList[position]
    }

    override fun getCount(): Int {
        // get item count
        return fragmentList.size

   }

   /**
    * Positions past the fifth title throw ArrayIndexOutOfBoundsException.
    */
   override fun getPageTitle(position: Int): CharSequence? {
        // return tab title by position
        return tabTitle[position];
    }
   /**
    * POSITION_NONE tells the pager that every page may have changed, so notifyDataSetChanged
    * rebuilds all pages.
    */
   override fun getItemPosition(any: Any): Int {
        return POSITION_NONE
    }

}
