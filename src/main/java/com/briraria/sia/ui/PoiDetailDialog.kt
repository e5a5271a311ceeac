/*
 * Shows a place's details in a bottom sheet and lets the user preview it on a map or toggle it as
 * a favourite. newInstance stores the detail and an icon id in the arguments and the caller as
 * target fragment; onCreate reads them back, and onViewCreated fills the views and wires both
 * buttons. Favourite state lives in isFav plus a comma-separated id list under "fav_ids" in shared
 * preferences, and the server callbacks update both only after a successful response. onStart then
 * sizes the sheet to its content.
 */
package com.briraria.sia.ui

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.iid.FirebaseInstanceId
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.api.ApiFavourite
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.ShjResponse
import com.briraria.sia.ui.chat.ChatFragment
import com.briraria.sia.ui.map.MapFragment
import com.briraria.sia.ui.map.PoiFragment
import com.briraria.sia.ui.places.PlacesFragment
import com.briraria.sia.ui.places.PoiContactAdapter
import com.briraria.sia.utils.CommonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlin.KotlinNullPointerException

class PoiDetailDialog : BottomSheetDialogFragment() {

    // The caller fragment is the target fragment, which the fragment manager gives back to a
    // dialog it has recreated.
    private val poiFragment: Fragment get() = targetFragment!!

    /**
     * Set only from the arguments in onCreate, so a dialog built without newInstance fails on
     * first access in onViewCreated.
     */
    lateinit var poiDetail: PoiDetail
    lateinit var pref: SharedPreferences
    /**
     * Zero means no facility icon was supplied, and the fallback icon is used instead.
     */
    private var drawableId: Int = 0

    /**
     * Mirrors whether poiDetail.id is in favIds. It decides whether a heart tap adds or removes.
     */
    private var isFav: Boolean = false
    /**
     * Comma-separated favourite ids, such as "7,42". Null when nothing has been stored yet.
     */
    private var favIds: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            poiDetail = it.getParcelable(Intent.EXTRA_TEXT)!!
            drawableId = it.getInt("drawable_img_id", 0)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.poi_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pref = PreferenceHelper.defaultPrefs(context!!)

        favIds = pref.getString("fav_ids", null)
        favIds?.let { favStrs ->

            if (favStrs.split(",").any { it == poiDetail.id }) {
                requireView().findViewById<ImageView>(R.id.imgHeart)
                    .setImageResource(R.drawable.ic_heart_fill)

                isFav = true
            }

        }


        //region Show Contact info
        val info = mutableListOf<Pair<Int, String>>()

        //Mobile
        if (poiDetail.mobile_number.isNotEmpty() && poiDetail.mobile_number.length > 1) {

            for (number in poiDetail.mobile_number.split(",")) {
                info.add(Pair(R.drawable.ic_phone, number))
            }

        }

        //Email
        if (poiDetail.email.isNotEmpty()) {
            info.add(Pair(R.drawable.ic_mail, poiDetail.email))
        }

        if (info.isEmpty()) {
            view.findViewById<RecyclerView>(R.id.recyclerViewPoiInfo).visibility = View.GONE
        } else {
            view.findViewById<RecyclerView>(R.id.recyclerViewPoiInfo).layoutManager =
                LinearLayoutManager(context)

            view.findViewById<RecyclerView>(R.id.recyclerViewPoiInfo).adapter = PoiContactAdapter(info)
        }
        //endregion

        val (pname,pDesc) = when (LocaleManager.getLanguage(context!!)) {
            "ar" -> {
                poiDetail.poiMultilingual?.ar?.name to poiDetail.poiMultilingual?.ar?.description
            }
            "ru" -> {
                poiDetail.poiMultilingual?.ru?.name to poiDetail.poiMultilingual?.ru?.description
            }
            "hi" -> {
                poiDetail.poiMultilingual?.hi?.name to poiDetail.poiMultilingual?.hi?.description
            }
            else -> {
                //Default : English
                poiDetail.poiMultilingual?.en?.name to poiDetail.poiMultilingual?.en?.description
            }
        }

        // Each field falls back to English on its own. An Arabic name with no Arabic description
        // shows the Arabic name and the English description.
        pname?.let {
            view.findViewById<TextView>(R.id.dialogTxtShopName).text = it
        } ?:run {
            view.findViewById<TextView>(R.id.dialogTxtShopName).text = poiDetail.poiMultilingual?.en?.name
        }

        pDesc?.let {
            view.findViewById<TextView>(R.id.dialogTxtDesc).text = it
        } ?:run {
            view.findViewById<TextView>(R.id.dialogTxtDesc).text = poiDetail.poiMultilingual?.en?.description
        }

        view.findViewById<TextView>(R.id.dialogTxtCategoryName).text = poiDetail.category
        view.findViewById<TextView>(R.id.txt_Show_map).text = getString(R.string.route_preview)

        GlideApp.with(context!!).load(poiDetail.poiUrl).into(
            view.findViewById<ImageView>(R.id.imgShop)
        )


        // A null category is treated like any unlisted category and goes to the else branch.
        when (poiDetail.category?.toLowerCase()) {
            "food & drink" -> {
                view.findViewById<ImageView>(R.id.digImgCategory).setImageResource(R.drawable.ic_food)
                view.findViewById<ImageView>(R.id.imgFacility).visibility = View.INVISIBLE
            }

            "shopping" -> {
                view.findViewById<ImageView>(R.id.digImgCategory).setImageResource(R.drawable.ic_shop)
                view.findViewById<ImageView>(R.id.imgFacility).visibility = View.INVISIBLE
            }

            else -> {
                //POI Url is null(Empty) then set facility icon
                if (poiDetail.poiUrl.isNullOrEmpty()) {
                    view.findViewById<ImageView>(R.id.imgFacility).visibility = View.VISIBLE
                    try {
                        if (drawableId != 0)
                            view.findViewById<ImageView>(R.id.imgFacility).setImageResource(
                                drawableId
                            )
                        else
                            view.findViewById<ImageView>(R.id.imgFacility).setImageResource(
                                R.drawable.ic_services
                            )
                    } catch (ex: NumberFormatException) {
                        ex.printStackTrace()
                    }
                } else {//POI Url is found, so show POI image
                    view.findViewById<ImageView>(R.id.imgFacility).visibility = View.INVISIBLE
                }
                view.findViewById<ImageView>(R.id.digImgCategory).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.dialogTxtCategoryName).visibility = View.GONE
            }
        }

        view.findViewById<LinearLayout>(R.id.btnShowMap).setOnClickListener {

            dismiss()

            // poiFragment is the caller given to newInstance. It picks how the preview is shown,
            // and any other fragment type leaves the tap with no effect beyond closing the dialog.
            when (poiFragment) {
                is PoiFragment -> {
                    (poiFragment as PoiFragment).drawPreview(poiDetail)
                }
                is PlacesFragment -> {
                    (poiFragment.activity as LandingActivity).showMap(poiDetail)
                }
                is MapFragment -> {
                    (poiFragment as MapFragment).preview(poiDetail)
                }
                is ChatFragment -> {
                    (poiFragment as ChatFragment).preview(poiDetail)
                }
            }

        }

        // An existing favourite is removed directly. Adding first needs the instance id token, and
        // a failed token task means the tap does nothing.
        requireView().findViewById<ImageView>(R.id.imgHeart).setOnClickListener {
            when {
                isFav -> removeFavourite(poiDetail.id)
                else -> FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->

                    if (!task.isSuccessful) {
                        return@addOnCompleteListener
                    }

                    addToFav(poiDetail.id, task.result!!.token)
                }
            }

        }
    }

    /**
     * Runs after the dialog window exists, so the bottom-sheet frame can be found and resized here
     * rather than in onViewCreated.
     */
    override fun onStart() {
        super.onStart()
        dialog?.run {
            //set maximum height of bottom sheet
            val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        //make transparent background
        view?.run {
            // Posted so the view has been measured. Setting peekHeight to the measured height
            // opens the sheet showing all of its content instead of a partial peek.
            post {
                val parent = parent as View
                val params = parent.layoutParams as CoordinatorLayout.LayoutParams
                val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>?
                bottomSheetBehavior!!.peekHeight = measuredHeight

                // The parent frame carries the sheet's default background; clearing it lets the
                // layout's own background and shape show.
                parent.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(poiFragment: Fragment, poiDetail:PoiDetail, drawableId: Int): PoiDetailDialog {
            val fragment =  PoiDetailDialog()
            // The caller fragment is kept as the target rather than in the arguments, because a
            // Fragment cannot be put into a Bundle. The dialog is shown in the caller's fragment
            // manager, which a target must share.
            fragment.setTargetFragment(poiFragment, 0)
            val args = Bundle()
            args.putInt("drawable_img_id", drawableId)
            args.putParcelable(Intent.EXTRA_TEXT, poiDetail)
            fragment.arguments = args
            return fragment
        }


    }

    /**
     * Sends a removal request for this id and device. Local state changes only inside onNext when
     * the response reports success. Errors are ignored, so the heart keeps its filled state.
     */
    private fun removeFavourite(id: String) {

        val callback = object : DisposableObserver<ShjResponse<PoiDetail>>() {
            override fun onComplete() {
            }

            override fun onNext(response: ShjResponse<PoiDetail>) {

                try {
                    // The flag and the stored list are cleared only when the server confirms, so a
                    // failed call leaves local state in line with the last known server state.
                    if (response.success) {

                        isFav = false

                        // Null favIds makes the split null and skips the update. A non-null string
                        // always splits into at least one element.
                        if (!favIds?.split(",").isNullOrEmpty()) {

                            // With one entry, the id is cut from the front: "42" becomes "". With
                            // several, matching entries are filtered out: "7,42,9" without "42"
                            // becomes "7,9".
                            favIds = when (favIds?.split(",")?.size) {
                                1 -> {
                                    favIds?.removePrefix(id)
                                }
                                else -> {
                                    favIds?.split(",")?.filter { it != id }?.joinToString(",")
                                }
                            }


                        }

                        // Written back even when unchanged, so the preferences always hold the
                        // current in-memory list.
                        PreferenceHelper.set(pref, "fav_ids", favIds)

                        // The dialog may have been closed before the answer came.
                        view?.findViewById<ImageView>(R.id.imgHeart)
                            ?.setImageResource(R.drawable.ic_heart)

                    }

                } catch (e: KotlinNullPointerException) {
                    e.printStackTrace()
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }


            }

            override fun onError(e: Throwable) {

            }
        }

        val data = HashMap<String, String>()
        data["appname"] = "sharjah"
        // The server identifies the favourite by place id plus this device's id. The add request
        // sends the same pair.
        data["refid"] = id
        data["uniqueId"] = CommonUtils.getDeviceId(context!!)

        val request =
            ApiManager.getClient(context!!, ApiFavourite::class.java).removeFavourite(data)

        // The network call runs on the IO scheduler, and results come back on the main thread
        // because onNext touches views.
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(callback)
    }

    /**
     * Registers the place as a favourite for this device, passing the messaging token along with
     * it. On success it appends the id locally and fills the heart.
     */
    private fun addToFav(poiId: String, fcmRegId: String) {

        val callback = object : DisposableObserver<ShjResponse<PoiDetail>>() {
            override fun onComplete() {

            }

            override fun onNext(response: ShjResponse<PoiDetail>) {

                try {
                    if (response.success) {

                        // Appends with a comma: "7" plus "42" becomes "7,42", and null becomes
                        // "42". After an earlier removal left "", the result is ",42". Its empty
                        // first entry does not affect the whole-entry match in onViewCreated.
                        favIds = if (favIds != null) {
                            "$favIds,$poiId"
                        } else {
                            "$poiId"
                        }

                        isFav = true

                        view?.findViewById<ImageView>(R.id.imgHeart)
                            ?.setImageResource(R.drawable.ic_heart_fill)

                        // Persisted after the UI update, so the next opening of any dialog for
                        // this place starts with the heart filled.
                        PreferenceHelper.set(pref, "fav_ids", favIds)
                    }
                } catch (e: KotlinNullPointerException) {
                    e.printStackTrace()
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }

            }

            override fun onError(e: Throwable) {
            }
        }

        val data = HashMap<String, String>()
        data["appname"] = "sharjah"
        data["device_ids"] = fcmRegId
        data["storedType"] = "poi"
        data["refid"] = poiId
        // The request is timestamped with the device clock in epoch milliseconds.
        data["storedDateTime"] = System.currentTimeMillis().toString()
        data["uniqueId"] = CommonUtils.getDeviceId(context!!)

        val request =
            ApiManager.getClient(context!!, ApiFavourite::class.java).addFavourite(data)

        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(callback)

    }

}
