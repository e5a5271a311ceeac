/*
 * Binds one POI card in a list and, when the card is clicked, opens a bottom sheet with that POI's
 * details. bindPoi stores the item, loads its image, and picks the category icon and label. The
 * click handler uses the same stored item to build the sheet: contact rows, a localized name and
 * description with an English fallback, a category or facility icon, and a show-on-map button.
 * What that button does depends on the type of the hosting activity.
 */
package com.briraria.sia.ui.map

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.putParcelableExtra
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.flight.detail.FlightDetailActivity
import com.briraria.sia.ui.places.PoiContactAdapter
import com.briraria.sia.utils.CommonUtils
import java.util.Locale

/**
 * The activity supplies the layout inflater for the sheet. Its type decides what the show-on-map
 * button does.
 */
class PoiViewHolder(v: View, val activity: AppCompatActivity): RecyclerView.ViewHolder(v), View.OnClickListener {
    val view: View = v

    init {
        v.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Uses the item stored by the last bindPoi call, so bindPoi must run before any click.
        showPoiDetail(poiDetail)
    }

    private fun showPoiDetail(poiDetail: PoiDetail) {
        val dialog = BottomSheetDialog(itemView.context)
        val sheetView = activity.layoutInflater.inflate(R.layout.poi_detail, null)

        dialog.setContentView(sheetView)
        // setContentView must come first because it places sheetView inside the dialog's
        // container. That container's layout params hold the BottomSheetBehavior that the posted
        // block reads.
        val params = ((sheetView.parent) as View).layoutParams as CoordinatorLayout.LayoutParams

        val sheetParent = sheetView.parent as View
        // Once laid out, peek the whole sheet and clear the container background
        sheetParent.post {
            val parent: View = sheetParent.parent as View
            val behavior = params.behavior as BottomSheetBehavior<*>
            behavior.peekHeight = sheetParent.measuredHeight

            parent.setBackgroundColor(Color.TRANSPARENT)
        }

        (sheetView.parent as View).setBackgroundColor(Color.TRANSPARENT)
        val description = mutableListOf<Pair<Int, String>>()
        // Numbers of one character or less are skipped. Otherwise the value is split on commas, so
        // "111,222" gives two phone rows.
        if (!poiDetail.mobile_number.isEmpty() && poiDetail.mobile_number.length > 1) {
            poiDetail.mobile_number.split(",").forEach {
                description.add(Pair(R.drawable.ic_phone, it))
            }
        }

        if (!poiDetail.email.isEmpty()) {
            description.add(Pair(R.drawable.ic_mail, poiDetail.email))
        }
        // With no phone or email the contact list is hidden. It then has no layout manager or
        // adapter.
        if (description.isEmpty()){
            sheetView.findViewById<RecyclerView>(R.id.recyclerViewPoiInfo).visibility=View.GONE
        } else{
            sheetView.findViewById<RecyclerView>(R.id.recyclerViewPoiInfo).layoutManager = LinearLayoutManager(itemView.context)
            sheetView.findViewById<RecyclerView>(R.id.recyclerViewPoiInfo).adapter =
                PoiContactAdapter(description)
        }

        // Only hi, ar, ru and en are matched. Any other language code uses the English fields.
        val currentPoiPair = when (LocaleManager.getLanguage(itemView.context)) {
            "hi" -> {
                Pair(poiDetail.poiMultilingual?.hi?.name, poiDetail.poiMultilingual?.hi?.description)
            }
            "ar" -> {
                Pair(poiDetail.poiMultilingual?.ar?.name, poiDetail.poiMultilingual?.ar?.description)
            }
            "ru" -> {
                Pair(poiDetail.poiMultilingual?.ru?.name, poiDetail.poiMultilingual?.ru?.description)
            }
            "en" -> {
                Pair(poiDetail.poiMultilingual?.en?.name, poiDetail.poiMultilingual?.en?.description)
            }
            else -> {
                Pair(poiDetail.poiMultilingual?.en?.name, poiDetail.poiMultilingual?.en?.description)
            }
        }

        // If the localized name is null, the English name is used. For English this gives the same
        // null again.
        if (currentPoiPair.first != null) {
            sheetView.findViewById<TextView>(R.id.dialogTxtShopName).text = currentPoiPair.first
        } else {
            sheetView.findViewById<TextView>(R.id.dialogTxtShopName).text = poiDetail.poiMultilingual?.en?.name
        }

        if (currentPoiPair.second != null) {
            sheetView.findViewById<TextView>(R.id.dialogTxtDesc).text = currentPoiPair.second
        } else {
            sheetView.findViewById<TextView>(R.id.dialogTxtDesc).text = poiDetail.poiMultilingual?.en?.description
        }
        sheetView.findViewById<TextView>(R.id.dialogTxtCategoryName).text = poiDetail.category
        GlideApp.with(itemView.context)
            .load(this.poiDetail.poiUrl)
            .into(sheetView.findViewById(R.id.imgShop))

        // Categories are compared in lowercase using the default locale. Only "shopping" and "food
        // & drink" get a category icon; every other category is treated as a facility.
        when (poiDetail.category?.lowercase(Locale.getDefault())) {
            "shopping" -> {

                sheetView.findViewById<ImageView>(R.id.digImgCategory).setImageResource(R.drawable.ic_shop)
            }
            "food & drink" -> {

                sheetView.findViewById<ImageView>(R.id.digImgCategory).setImageResource(R.drawable.ic_food)
            }
            else -> {
                // Facility POIs carry a drawable resource id in poiUrl
                if (!poiDetail.poiUrl.isNullOrEmpty()) {
                    sheetView.findViewById<ImageView>(R.id.imgFacility).visibility = View.VISIBLE
                    try {
                        // If poiUrl is not a number, the exception is only printed and imgFacility
                        // stays visible with no image set.
                        sheetView.findViewById<ImageView>(R.id.imgFacility).setImageResource(poiDetail.poiUrl?.toInt()!!)
                    } catch (e: NumberFormatException){
                        e.printStackTrace()
                    }
                } else {
                    sheetView.findViewById<ImageView>(R.id.imgFacility).visibility = View.INVISIBLE
                }
                // Facility sheets hide the category icon and remove the category name from the
                // layout.
                sheetView.findViewById<ImageView>(R.id.digImgCategory).visibility = View.INVISIBLE
                sheetView.findViewById<TextView>(R.id.dialogTxtCategoryName).visibility = View.GONE
            }
        }
        sheetView.findViewById<LinearLayout>(R.id.btnShowMap).setOnClickListener {

            // Hosts other than these two activities get a button that does nothing when clicked.
            when (activity) {
                is LandingActivity -> {
                    activity.showMap(poiDetail)
                    dialog.dismiss()
                }
                is FlightDetailActivity -> {
                    val returnIntent = Intent()
                    // Returns the POI to the caller as a parcelable under "data", along with the
                    // "go to map" flag, before the activity finishes.
                    returnIntent.putExtra("go to map", "0")
                    returnIntent.putParcelableExtra("data",poiDetail)
                    activity.setResult(Activity.RESULT_OK, returnIntent)
                    activity.finishActivity()
                }
            }

        }
        dialog.show()

    }

    /**
     * Assigned only in bindPoi. Reading it earlier throws because it is lateinit.
     */
    lateinit var poiDetail: PoiDetail

    fun bindPoi(poi: PoiDetail) {
        poiDetail = poi
        GlideApp.with(itemView.context).load(poiDetail.poiUrl).into(view.findViewById(R.id.imgBackground))
        val catName: String
        // Matching ignores case. A null or unrecognized category falls through to the food and
        // drink style.
        if (poiDetail.category.equals("shopping", true)) {
            view.findViewById<ImageView>(R.id.imgGradient).setImageResource(R.drawable.gradient_shopping)
            view.findViewById<ImageView>(R.id.imgCategory).setImageResource(R.drawable.ic_shop)
            catName = itemView.context.getString(R.string.shopping)
        } else if (poiDetail.category.equals("utilities", true)) {
            view.findViewById<ImageView>(R.id.imgCategory).setImageResource(R.drawable.ic_facilities)
            // The label is taken from a fixed index of the map_filter_tabs array.
            catName = itemView.context.resources.getStringArray(R.array.map_filter_tabs)[4]
        } else if (poiDetail.category.equals("services", true)) {
            view.findViewById<ImageView>(R.id.imgCategory).setImageResource(R.drawable.ic_services)
            catName = itemView.context.resources.getStringArray(R.array.map_filter_tabs)[3]
        } else {
            view.findViewById<ImageView>(R.id.imgGradient).setImageResource(R.drawable.gradient_food)
            view.findViewById<ImageView>(R.id.imgCategory).setImageResource(R.drawable.ic_food)
            catName = itemView.context.getString(R.string.food_drink)
        }
        CommonUtils.setPoiName(
            itemView.context,
            view.findViewById(R.id.txtShopName),
            poiDetail.poiMultilingual
        )
        view.findViewById<TextView>(R.id.txtCategoryName).text = catName
        // Clipping to the outline makes the background image follow the view's outline shape.
        view.findViewById<ImageView>(R.id.imgBackground).clipToOutline = true
    }
}
