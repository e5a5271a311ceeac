/*
 * Shows one rounded, center-cropped ad image per AdsType in a ViewPager. A tap on an image calls
 * adsViewHolder.closeAds with code 1 and that ad. instantiateItem inflates and adds each page and
 * returns the view itself as its key. isViewFromObject compares against that key and destroyItem
 * removes it.
 */
package com.briraria.sia.ui.ads

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.model.AdsType
import com.briraria.sia.utils.CommonUtils

class ViewPagerAdapter(
    private val adsList: List<AdsType>,
    private val context: Context,
    val adsViewHolder: AdsViewHolder
) : PagerAdapter() {

    /**
     * Corner radius converted from 8dp once per adapter; transform truncates it to whole pixels.
     */
    private val roundCorner = CommonUtils.pxFromDp(context, 8F)
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return adsList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(
            R.layout.item_viewpager_ads, null
        )
        val imageView = view.findViewById<ImageView>(R.id.imgViewPagerAds)

        GlideApp.with(context)
            .load(adsList[position].postedUrl)
            .centerCrop()
            .transform(RoundedCorners(roundCorner.toInt()))
            .thumbnail(0.1f)
            .into(imageView)

        imageView.setOnClickListener {
            adsViewHolder.closeAds(1, adsList[position])
        }
        container.addView(view, 0)

        return view
    }
}
