/*
 * Feeds a vertical list whose rows are either a grid of points of interest or an ad pager, chosen
 * per row from the entry's type string. getItemViewType maps that string to a code,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the row's data or
 * adType to its holder. Each places row builds its own two-column grid and a fresh PlacesAdapter
 * on every bind.
 */
package com.briraria.sia.ui.places

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.ViewType
import com.briraria.sia.ui.ads.AdsViewHolder
import com.tabassum.shimmerRecyclerView.ShimmerRecyclerView

/**
 * View type code for points-of-interest rows; it is also the fallback for unknown types.
 */
private const val PLACES = 1

/**
 * View type code for rows whose type string is exactly "Ads".
 */
private const val ADS = 4

class PlacesParentAdapter(val fragment: PlacesFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var homeList: ArrayList<ViewType<PoiDetail>> = arrayListOf()

    /**
     * Keeps the given list by reference and redraws every row; the caller must pass an ArrayList,
     * since the cast throws ClassCastException for other List types.
     */
    fun setItem(homeList: List<ViewType<PoiDetail>>) {
        this.homeList = homeList as ArrayList<ViewType<PoiDetail>>
        notifyDataSetChanged()
    }

    /**
     * Behaves exactly like setItem, with no diffing: the whole list is rebound.
     */
    fun updatedItem(homeList: List<ViewType<PoiDetail>>) {
        this.homeList = homeList as ArrayList<ViewType<PoiDetail>>
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return homeList.size
    }

    /**
     * A places row needs non-null data and an ads row needs non-null adType, as the !! throws
     * otherwise.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            PLACES -> {
                val viewHolder = holder as PlacesParentViewHolder
                val poiList = homeList[position].data!!
                viewHolder.bindHomeMenu(poiList)
            }
            ADS -> {
                val viewHolder = holder as AdsViewHolder
                // Holders are recycled, so analytics entries left from the row this holder showed
                // before are dropped before the new ads are bound.
                viewHolder.hashMapAnalytics.clear()
                val adList = homeList[position].adType!!
                viewHolder.bindAds(adList)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            PLACES -> {
                val view = parent.inflate(R.layout.item_recycler_view, false)
                PlacesParentViewHolder(view)
            }
            ADS -> {
                val view = parent.inflate(R.layout.layout_viewpager_ads, false)
                AdsViewHolder(view)
            }
            else -> {
                val view = parent.inflate(R.layout.item_recycler_view, false)
                PlacesParentViewHolder(view)
            }
        }
    }

    /**
     * Matching is case sensitive: "poi" and any other value, such as "ads", give PLACES; only
     * "Ads" gives ADS.
     */
    override fun getItemViewType(position: Int): Int {
        val poiType = homeList[position].type
        return when (poiType) {
            "poi" -> {
                PLACES
            }
            "Ads" -> {
                ADS
            }
            else -> {
                PLACES
            }
        }
    }

    inner class PlacesParentViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindHomeMenu(
            poiList: List<PoiDetail>
        ) {
            when {
                // An empty list hides the grid and shows the empty state with the offer error text
                // instead.
                poiList.isEmpty() -> {
                    view.findViewById<ConstraintLayout>(R.id.constraintLayoutEmptyPlaces).visibility = View.VISIBLE
                    view.findViewById<ShimmerRecyclerView>(R.id.recyclerViewSharjah).visibility = View.GONE
                    view.findViewById<TextView>(R.id.textErrorMsg).text =
                        view.context.getString(R.string.error_msg_offer)
                }
                else -> {
                    view.findViewById<ConstraintLayout>(R.id.constraintLayoutEmptyPlaces).visibility = View.GONE
                    view.findViewById<ShimmerRecyclerView>(R.id.recyclerViewSharjah).visibility = View.VISIBLE
                    /// Create GridLayoutManager
                    val gridLayoutManager = GridLayoutManager(
                        itemView.context, 2)
                    // Positions 0, 5, 10 and so on span both columns and the rest take one, so the
                    // grid reads one wide item followed by two rows of two.
                    gridLayoutManager.spanSizeLookup = object :
                        GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            return if (position % 5 == 0)
                                2
                            else
                                1
                        }
                    }
                    view.findViewById<ShimmerRecyclerView>(R.id.recyclerViewSharjah).layoutManager =
                        gridLayoutManager
                    // The cast again needs an ArrayList; a new adapter is built on each bind, so
                    // nothing is carried over from a recycled row.
                    val adapter = PlacesAdapter(fragment, poiList as ArrayList<PoiDetail>)
                    view.findViewById<ShimmerRecyclerView>(R.id.recyclerViewSharjah).adapter =
                        adapter
                }
            }

        }
    }


}
