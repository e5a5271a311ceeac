/*
 * Shows points of interest as clickable rows in a RecyclerView, backed by a mutable list that
 * updateList replaces in place and animates through DiffUtil. Each holder's bindPoiData loads a
 * position-based colour tile and the place image through Glide, and fills in a localised category
 * label and name. A row tap opens PoiDetailDialog through the hosting fragment's parent fragment
 * manager. A bottom-sheet detail view with contact rows, localised texts and a category or
 * facility icon is also built here by showPoiDetail.
 */
package com.briraria.sia.ui.places

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.ui.PoiDetailDialog
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.utils.PoiDiffUtilCallback

/**
 * The adapter's poiList is the list it reads for item count and binding, and updateList mutates it
 * in place.
 */
class PlacesAdapter(
    val fragmentPlace: Fragment,
    val poiList: ArrayList<PoiDetail>
) : RecyclerView.Adapter<PlacesAdapter.PlacesViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlacesViewHolder {
        val view = parent.inflate(R.layout.item_places)
        return PlacesViewHolder(view)
    }

    fun updateList(poiList: ArrayList<PoiDetail>) {
        // The diff is computed before the backing list is cleared, because the callback reads
        // this.poiList; doing it afterwards would compare the new list with itself and dispatch no
        // changes.
        val diffResult =
            DiffUtil.calculateDiff(PoiDiffUtilCallback(this.poiList, poiList))
        this.poiList.clear()
        this.poiList.addAll(poiList)
        // Dispatching after the copy means the notifications match the list that onBindViewHolder
        // then reads.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = poiList.size
    override fun onBindViewHolder(holder: PlacesViewHolder, position: Int) {
        holder.bindPoiData(poiList[position])
    }

    inner class PlacesViewHolder(val view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Set on every bind and read by onClick, so a tap always refers to the place currently
         * shown in the row.
         */
        lateinit var poiDetail: PoiDetail

        init {
            view.setOnClickListener(this)
        }

        fun bindPoiData(poiDetail: PoiDetail) {
            this.poiDetail = poiDetail
            // The colour tile is chosen from the holder's adapter position, so it follows list
            // order and not the place itself, and it gets the same 16dp rounded corners as the
            // photo.
            GlideApp.with(view.context)
                .load(
                    ColorDrawable(
                        ContextCompat.getColor(
                            view.context,
                            getColor(adapterPosition)
                        )
                    )
                )
                .transform(RoundedCorners(CommonUtils.pxFromDp(view.context, 16.0f).toInt()))
                .centerCrop()
                .into(view.findViewById(R.id.imgColor));

            GlideApp
                .with(view.context)
                .load(poiDetail.poiUrl)
                .transform(RoundedCorners(CommonUtils.pxFromDp(view.context, 16.0f).toInt()))
                .centerCrop()
                .into(view.findViewById(R.id.imgPoi))

            // Matching ignores case. Other categories, or a null one, clear the text a recycled
            // row may still show.
            when (poiDetail.category?.lowercase()) {
                "shopping" -> {
                    view.findViewById<TextView>(R.id.category).text =
                        itemView.context.getString(R.string.shopping)
                }
                "food & drink" -> {
                    view.findViewById<TextView>(R.id.category).text =
                        itemView.context.getString(R.string.food_drink)
                }
                else -> view.findViewById<TextView>(R.id.category).text = ""
            }

            // Picks the translation for the current app language, with any language besides en,
            // ar, hi and ru falling back to English; if poiMultilingual or that translation is
            // null, both name and description become null.
            val (name, description) = when (LocaleManager.getLanguage(itemView.context)) {
                "en" -> {
                    poiDetail.poiMultilingual?.en
                }
                "ar" -> {
                    poiDetail.poiMultilingual?.ar
                }
                "hi" -> {
                    poiDetail.poiMultilingual?.hi
                }
                "ru" -> {
                    poiDetail.poiMultilingual?.ru
                }
                else -> {
                    poiDetail.poiMultilingual?.en
                }
            }.run { Pair(this?.name, this?.description) }

            // A missing localised name falls back to the English name, which may itself be null
            // and then leaves the text empty.
            name?.let {
                view.findViewById<TextView>(R.id.poiName).text = it.toString()
            } ?: run {
                view.findViewById<TextView>(R.id.poiName).text =
                    poiDetail.poiMultilingual?.en?.name
            }
        }

        /**
         * Passes 0 as the third argument and shows the dialog on the fragment's parent manager
         * under a fixed tag.
         */
        override fun onClick(v: View) {
            PoiDetailDialog.newInstance(fragmentPlace, poiDetail, 0)
                .show(fragmentPlace.parentFragmentManager, "PoiDetailDialog")
        }

        /**
         * Builds and shows a bottom sheet with contact rows, localised name and description,
         * category label and icon, and a button that only closes the sheet.
         */
        private fun showPoiDetail(poiDetail: PoiDetail) {
            val dialog = BottomSheetDialog(itemView.context)
            val view = fragmentPlace.layoutInflater.inflate(R.layout.poi_detail, null)
            dialog.setContentView(view)
            // After setContentView the inflated view's parent is the sheet container, whose
            // CoordinatorLayout params carry the BottomSheetBehavior.
            val params = (view.parent as View).layoutParams as CoordinatorLayout.LayoutParams
            val parent = view.parent as View
            // Once laid out, show the whole sheet and clear its container background
            parent.post(Runnable {
                val bottomSheetBehavior = params.getBehavior()!!
                val grandParent = parent.parent as View
                (bottomSheetBehavior as BottomSheetBehavior<*>).peekHeight = parent.measuredHeight
                grandParent.setBackgroundColor(Color.TRANSPARENT)
            })
            (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
            val poiContactList = arrayListOf<Pair<Int, String>>()
            // A single-character number is ignored; otherwise a value such as "111,222" yields two
            // phone rows, each with the phone icon.
            if (poiDetail.mobile_number.isNotEmpty() && poiDetail.mobile_number.length > 1) {
                for (number in poiDetail.mobile_number.split(",")) {
                    poiContactList.add(
                        Pair(R.drawable.ic_phone, number)
                    )
                }
            }

            if (poiDetail.email.isNotEmpty()) {
                poiContactList.add(Pair(R.drawable.ic_mail, poiDetail.email))
            }

            // With no phone or email entries the contact list is hidden entirely instead of
            // showing an empty area.
            if (poiContactList.isEmpty()) {
                view.findViewById<RecyclerView>(R.id.recyclerViewPoiInfo).visibility = View.GONE
            } else {
                view.findViewById<RecyclerView>(R.id.recyclerViewPoiInfo).layoutManager =
                    LinearLayoutManager(itemView.context)
                view.findViewById<RecyclerView>(R.id.recyclerViewPoiInfo).adapter =
                    PoiContactAdapter(poiContactList)
            }

            //dialogTxtShopName

            val (name, description) = when (LocaleManager.getLanguage(itemView.context)) {
                "en" -> {
                    poiDetail.poiMultilingual?.en
                }

                "ar" -> {
                    poiDetail.poiMultilingual?.ar
                }

                "hi" -> {
                    poiDetail.poiMultilingual?.hi
                }

                "ru" -> {
                    poiDetail.poiMultilingual?.ru
                }

                else -> {
                    poiDetail.poiMultilingual?.en
                }
            }.run { Pair(this?.name, this?.description) }
            // Name and description each fall back to the English text independently, so a
            // translation with only a name still gets the English description.
            name?.let {
                view.findViewById<TextView>(R.id.dialogTxtShopName).text = it.toString()
            } ?: run {
                view.findViewById<TextView>(R.id.dialogTxtShopName).text =
                    poiDetail.poiMultilingual?.en?.name
            }

            description?.let {
                view.findViewById<TextView>(R.id.dialogTxtDesc).text = it.toString()
            } ?: run {
                view.findViewById<TextView>(R.id.dialogTxtDesc).text =
                    poiDetail.poiMultilingual?.en?.description
            }

            //dialogTxtCategoryName

            when (poiDetail.category?.lowercase()) {
                "shopping" -> {
                    view.findViewById<TextView>(R.id.dialogTxtCategoryName).text =
                        itemView.context.getString(R.string.shopping)
                }
                "food & drink" -> {
                    view.findViewById<TextView>(R.id.dialogTxtCategoryName).text =
                        itemView.context.getString(R.string.food_drink)
                }
            }

            // The dialog image is loaded without the rounded-corner transform used in the list
            // row.
            GlideApp.with(itemView.context).load(poiDetail.poiUrl).into(
                view.findViewById(R.id.imgShop)
            )

            when (poiDetail.category?.lowercase()) {
                "food & drink" -> {
                    view.findViewById<ImageView>(R.id.digImgCategory).setImageResource(
                        R.drawable.ic_food
                    )
                }
                "shopping" -> {
                    view.findViewById<ImageView>(R.id.digImgCategory).setImageResource(
                        R.drawable.ic_shop
                    )
                }
                else -> {
                    // For facilities, poiUrl holds a drawable resource id
                    if (!poiDetail.poiUrl.isNullOrEmpty()) {
                        try {
                            view.findViewById<ImageView>(R.id.imgFacility).visibility = View.VISIBLE
                            view.findViewById<ImageView>(R.id.imgFacility)
                                .setImageResource(poiDetail.poiUrl?.toInt()!!)
                        } catch (ex: NumberFormatException) {
                            ex.printStackTrace()
                        }
                    } else {
                        view.findViewById<ImageView>(R.id.imgFacility).visibility = View.INVISIBLE
                    }

                    // Facilities show no category icon or name; GONE also removes the name's space
                    // from the layout.
                    view.findViewById<ImageView>(R.id.digImgCategory).visibility = View.INVISIBLE
                    view.findViewById<TextView>(R.id.dialogTxtCategoryName).visibility = View.GONE
                }
            }

            view.findViewById<LinearLayout>(R.id.btnShowMap)
                .setOnClickListener {
                    dialog.dismiss()
                }
            dialog.show()
        }

        @ColorRes
        fun getColor(position: Int): Int {
            val mod = position % 5
            var colorRes = R.color.colorGrid1
            when {
                mod == 0 -> colorRes = R.color.colorGrid1
                position % 4 == 0 -> colorRes = R.color.colorGrid5
                position % 3 == 0 -> colorRes = R.color.colorGrid4
                position % 2 == 0 -> colorRes = R.color.colorGrid3
                // Every integer is divisible by 1, so this branch catches all positions the
                // earlier checks miss.
                position % 1 == 0 -> colorRes = R.color.colorGrid2
            }
            return colorRes
        }
    }
}
