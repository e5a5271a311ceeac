/*
 * Shows a vertical list of points of interest and passes the user's choices back to the map
 * screen. The map fragment pushes each new list in through setPoiList, which also saves that
 * fragment as the target for drawPreview and collapse. Because of this, setPoiList must run before
 * either of those two methods is called.
 */
package com.briraria.sia.ui.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briraria.sia.R
import com.briraria.sia.helper.SpacesItemDecoration
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.utils.CommonUtils

class PoiFragment : Fragment() {
    /**
     * Created in onViewCreated. setPoiList checks isInitialized, so a list pushed before the view
     * exists is dropped rather than stored.
     */
    lateinit var poiAdapter: MapPoiAdapter
    lateinit var mapFragment: Fragment
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_poi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The RecyclerView is looked up again for each setting. All lookups go through
        // requireView, so they are valid only between onViewCreated and view destruction.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPoi).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        poiAdapter = MapPoiAdapter(this, arrayListOf())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPoi).adapter = poiAdapter

        // The 160f value is in dp and is turned into pixels before it is passed to
        // SpacesItemDecoration.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPoi).addItemDecoration(SpacesItemDecoration(CommonUtils.pxFromDp(context!!, 160f).toInt()))
    }

    fun setPoiList(mapFragment: Fragment, poiList: ArrayList<PoiDetail>, isSearch: Boolean = false) {
        // Any caller that is not a MapFragment is ignored completely. In that case neither the
        // target nor the list changes.
        if (mapFragment is MapFragment) {
            this.mapFragment = mapFragment
            if (this::poiAdapter.isInitialized) {
                // The "No Result found" text appears only for an empty search result. A non-search
                // empty list keeps the list visible with no rows.
                if (isSearch && poiList.isEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewPoi).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.txtNoResult).text = "No Result found"
                    requireView().findViewById<TextView>(R.id.txtNoResult).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewPoi).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txtNoResult).visibility = View.GONE
                }
                poiAdapter.updateList(poiList)
            }
        }
    }

    fun drawPreview(poiDetail: PoiDetail) {
        if (mapFragment is MapFragment) {
            (mapFragment as MapFragment).preview(poiDetail)
        }
    }

    /**
     * Shows the chosen POI on the map, clears the map's search field, and then asks the map to
     * route to that POI's gate, in that order.
     */
    fun collapse(poiDetail: PoiDetail) {
        if (mapFragment is MapFragment) {
            (mapFragment as MapFragment).showPoi(poiDetail)
            mapFragment.requireView().findViewById<EditText>(R.id.etSearchMap).setText("")
            (mapFragment as MapFragment).navigateToGate(poiDetail)
        }
    }
}
