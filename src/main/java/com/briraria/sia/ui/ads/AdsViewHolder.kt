/*
 * Binds a list of ads into a view pager inside a recycler row, hiding the dot indicator when there
 * is only one ad. Each ad shown is reported through the landing activity's closeAds with click
 * code 0. hashMapAnalytics marks a position as reported only while the ads socket is connected.
 * While the socket is disconnected, the same position is reported again each time it is selected.
 * bindAds must run before any page is selected, since it sets mainActivity, sharjahApp and
 * adsList.
 */
package com.briraria.sia.ui.ads

import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.model.AdsType
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.views.DotViewPager

class AdsViewHolder(private val v: View) : RecyclerView.ViewHolder(v), ViewPager.OnPageChangeListener {
    private lateinit var mainActivity: LandingActivity
    lateinit var sharjahApp: SharjahApp
    lateinit var mRunnable: Runnable
    var hashMapAnalytics: HashMap<Int, Boolean> = HashMap()
    private var mHandler: Handler = Handler()
    private lateinit var adsList: List<AdsType>


    /**
     * Registered once at construction, so rebinding replaces the adapter but keeps this one
     * listener.
     */
    init {
        v.findViewById<ViewPager>(R.id.viewPagerAd).addOnPageChangeListener(this)
    }

    fun bindAds(adsList: List<AdsType>) {
        this.adsList = adsList
        val adapter = ViewPagerAdapter(adsList, v.context, this)
        v.findViewById<ViewPager>(R.id.viewPagerAd).adapter = adapter
        if (adsList.size == 1)
            v.findViewById<DotViewPager>(R.id.dotViewPager).visibility = View.INVISIBLE
        else
            v.findViewById<DotViewPager>(R.id.dotViewPager).visibility = View.VISIBLE

        v.findViewById<DotViewPager>(R.id.dotViewPager).setViewPager(v.findViewById<ViewPager>(R.id.viewPagerAd))
        if (v.context is LandingActivity) {
            mainActivity = v.context as LandingActivity
            sharjahApp = mainActivity.application as SharjahApp
            // The first page is reported on bind only when flagged as header, because selecting
            // the initial page through the adapter does not call onPageSelected.
            if (adsList[0].isHeader) {
                if (hashMapAnalytics[0] != true) {
                    if (sharjahApp.adsSocket!!.connected()) {
                        hashMapAnalytics[0] = true
                    }
                    mainActivity.closeAds(0, adsList[0])
                }
            }
        }
    }

    /**
     * isInitialized avoids the exception a lateinit throws when mRunnable was never assigned.
     */
    private fun removeHandler() {
        if (this::mRunnable.isInitialized)
            mHandler.removeCallbacks(mRunnable)
    }

    fun closeAds(click: Int, adsType: AdsType) {
        mainActivity.closeAds(click, adsType)
        removeHandler()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        if (hashMapAnalytics[position] == null || hashMapAnalytics[position] == false) {
            if (sharjahApp.adsSocket!!.connected()) {
                hashMapAnalytics[position] = true
            }
            mainActivity.closeAds(0, adsList[position])
        }
    }
}
