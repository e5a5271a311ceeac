/*
 * Shows POIs as rows with a name, a floor label and a category icon. A tap is routed by the kind
 * of host fragment: a PoiFragment opens the detail dialog with the row's icon, a MapFragment
 * centres the map on the POI, and a NotificationFragment receives the POI. updateList diffs the
 * old and new lists with PoiDiffUtilCallback, refills the list it holds and dispatches only the
 * changes.
 */
package com.briraria.sia.ui.map

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.ui.PoiDetailDialog
import com.briraria.sia.ui.notification.NotificationFragment
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.utils.PoiDiffUtilCallback

/**
 * poiFragment decides what a tap does. poiList is the very list object passed in, and updateList
 * clears and refills it, so the caller's list changes too.
 */
class MapPoiAdapter(val poiFragment: Fragment, var poiList: ArrayList<PoiDetail>) :
    RecyclerView.Adapter<MapPoiAdapter.PoiViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiViewHolder {
        val view = parent.inflate(R.layout.item_poi)
        return PoiViewHolder(view)
    }

    override fun getItemCount() = poiList.size

    /**
     * The diff is calculated before clear because the callback compares against this.poiList.
     * clear and addAll then reuse the same list object, so passing the adapter's own list in would
     * empty it before addAll and leave no rows.
     */
    fun updateList(poiList: ArrayList<PoiDetail>) {
        val result: DiffUtil.DiffResult =
            DiffUtil.calculateDiff(
                PoiDiffUtilCallback(
                    this.poiList,
                    poiList
                )
            )
        this.poiList.clear()
        this.poiList.addAll(poiList)
        // dispatch the update to the RecyclerView
        result.dispatchUpdatesTo(this);
    }

    /**
     * Binding stores the POI in the holder, where its click handler reads it.
     */
    override fun onBindViewHolder(holder: PoiViewHolder, position: Int) {
        holder.bindItem(poiList[position])
    }

    /**
     * Declared inner so onClick can read the adapter's poiFragment.
     */
    inner class PoiViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
         val view: View
        lateinit var poiDetail: PoiDetail
        /**
         * Icon id handed to the detail dialog. It starts as the services icon and each matching
         * branch overwrites it. A reused holder bound to a POI with no matching branch keeps the
         * previous icon, both in this field and in the image view.
         */
        var drawableId= R.drawable.ic_services


        init {
            view = v
            v.setOnClickListener(this)
        }

        /**
         * bindItem sets poiDetail before the row is shown, so the lateinit is set by the time a
         * tap arrives. Hosts of any other type ignore the tap.
         */
        override fun onClick(v: View?) {
            if (poiFragment is PoiFragment) {
                PoiDetailDialog.newInstance(poiFragment, poiDetail,drawableId)
                    .show(poiFragment.parentFragmentManager, "PoiDetailDialog")
            } else if (poiFragment is MapFragment) {
                poiFragment.showPoi(poiDetail)
            }else if (poiFragment is NotificationFragment) {
                poiFragment.selectedText(poiDetail)
            }
        }

        @SuppressLint("DefaultLocale")
        fun bindItem(poiDetail: PoiDetail) {
            this.poiDetail = poiDetail
            val context: Context=this.itemView.context
            val txtPoi = view.findViewById<TextView>(R.id.txtPoi)
            // CommonUtils.setPoiName picks the name to display from the multilingual text.
            CommonUtils.setPoiName(context, txtPoi, poiDetail.poiMultilingual)

            // Only levels "0" and "1" have labels; any other level leaves the text from the row's
            // previous binding.
            if (poiDetail.levelid == "0") { view.findViewById<TextView>(R.id.txtDis).text=itemView.context.getString(R.string.groundFloor) }
            else if (poiDetail.levelid == "1") { view.findViewById<TextView>(R.id.txtDis).text=itemView.context.getString(R.string.firstFloor) }
            // Category and subcategory are lower-cased with the default locale before matching, so
            // every branch is written in lower case.
            when (poiDetail.category?.toLowerCase()) {
                "services" -> {
                    when (poiDetail.subcategory?.toLowerCase()) {
                        "atm" -> { drawableId=R.drawable.atm
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.atm)
                        }
                        "car" -> { drawableId=R.drawable.car
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.car)
                        }
                        "ticket counter" -> { drawableId=R.drawable.ticket
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.ticket)
                        }
                        "telephone" -> { drawableId=R.drawable.phone
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.phone)
                        }
                        "currency exchange" -> { drawableId=R.drawable.exchange
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.exchange)
                        }
                        "children's play area" -> { drawableId=R.drawable.play
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.play)
                        }
                        "lounge" -> { drawableId=R.drawable.lounge
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.lounge)
                        }
                    }
                }
                "food & drink" -> { drawableId=R.drawable.food
                    // Food and shopping use one icon per category, whereas services and utilities
                    // choose by subcategory.
                    view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.food)
                }
                "shopping" -> { drawableId=R.drawable.shopping
                    view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.shopping)
                }
                "utilities" -> when (poiDetail.subcategory?.toLowerCase()) {
                    "male toilet" -> { drawableId=R.drawable.male_toilet
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.male_toilet)
                    }
                    "female toilet" -> { drawableId=R.drawable.female_toilet
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.female_toilet)
                    }
                    "prayer room" -> { drawableId=R.drawable.prayer_room
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.prayer_room)
                    }
                    "lift" -> { drawableId=R.drawable.lift
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.lift)
                    }
                    "baggage claim" -> { drawableId=R.drawable.baggage
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.baggage)
                    }
                    "lost and found" -> { drawableId=R.drawable.lost_found
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.lost_found)
                    }
                    "drinking water" -> { drawableId=R.drawable.water
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.water)
                    }
                    "charging" -> { drawableId=R.drawable.power
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.power)
                    }
                    "help desk" -> { drawableId=R.drawable.info_helpdesk
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.info_helpdesk)
                    }
                    "baby changing room" -> { drawableId=R.drawable.baby
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.baby)
                    }
                    "escalator" -> { drawableId=R.drawable.escalator
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.escalator)
                    }
                    "disabled toilet" -> { drawableId=R.drawable.disabled_toilet
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.disabled_toilet)
                    }
                    "service desk" -> { drawableId=R.drawable.info_helpdesk
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.info_helpdesk)
                    }
                    "check-in counters" -> { drawableId=R.drawable.check_in
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.check_in)
                    }
                    "passport control" -> { drawableId=R.drawable.passport
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.passport)
                    }
                    "customs" -> { drawableId=R.drawable.customs
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.customs)
                    }
                    "metro" -> { drawableId=R.drawable.metro
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.metro)
                    }
                    "bus" -> { drawableId=R.drawable.bus
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.bus)
                    }
                    "seating" -> { drawableId=R.drawable.seating
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.seating)
                    }
                    "transit" -> { drawableId=R.drawable.transit
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.transit)
                    }
                    "car" -> { drawableId=R.drawable.car
                        // "car" is handled under both services and utilities, with the same icon.
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.car)
                    }
                    "fids" -> { drawableId=R.drawable.fids
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.fids)
                    }
                    "staircase" -> { drawableId=R.drawable.stairs
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.stairs)
                    }
                    "gates" -> { drawableId=R.drawable.gate
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.gate)
                    }
                    "toilet" -> { drawableId=R.drawable.toilet
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.toilet)
                    }
                    "exit", "emergency exit" -> { drawableId=R.drawable.exit
                        // Both exit names share one icon.
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.exit)}
                    "medical" -> { drawableId=R.drawable.medical
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.medical)
                    }
                    "security screening" -> { drawableId=R.drawable.security
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.security)
                    }
                    "train" -> { drawableId=R.drawable.metro
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.metro)
                    }
                    "smoking room" -> { drawableId=R.drawable.smoking
                        view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.smoking)
                    }
                }
            }
        }
    }


}
