package com.briraria.sia.ui.map

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.ContextCompat.getDrawable
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.indooratlas.android.sdk.IAOrientationListener
import com.kontakt.sdk.android.ble.manager.ProximityManager
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener
import com.kontakt.sdk.android.common.profile.IBeaconDevice
import com.kontakt.sdk.android.common.profile.IBeaconRegion
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.model.BeaconInfo
import com.briraria.sia.utils.CommonUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Map screen that switches between the ground-floor and first-floor styles, runs beacon-driven
 * zone notifications and floor detection, and handles search, routing, spoken guidance and
 * sharing.
 */
class MapFragment : BaseFragment<MapContractor.View, MapPresenter>(), MapContractor.View,
    OnMapReadyCallback, MapboxMap.OnMapClickListener, View.OnClickListener, TextToSpeech.OnInitListener,
    Jarvis.RoutingProvider, MapboxMap.OnCameraMoveStartedListener, IAOrientationListener, PeerLocationUpdate,
    ShowGate {

    private var mapboxMap: MapboxMap? = null

    lateinit var pref: SharedPreferences

    private var proximityManager: ProximityManager? = null

    /**
     * Symbols for each floor are kept here so they can be re-added each time that floor's style is
     * loaded.
     */
    private var level0Features : ArrayList<Feature> = ArrayList()
    private var level1Features : ArrayList<Feature> = ArrayList()
    private var hashMapBeaconInfo :HashMap<String, BeaconInfo> = HashMap()

    /**
     * Fixed when the fragment is created, so an instance kept past midnight still compares against
     * its creation day.
     */
    private val todaysDate : String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    // Each zone notification is shown at most once per day.
    private fun createIBeaconListener(): IBeaconListener = object : IBeaconListener {
        // The beacon minor value selects the zone; a null device or minor falls through to the
        // empty else branch.
        override fun onIBeaconDiscovered(iBeacon: IBeaconDevice?, region: IBeaconRegion?) {
            val minor : Int? = iBeacon?.minor ?: null
            when (minor) {
                168, 169, 170, 171 -> { //Airport Beacons
                    // The stored value is the last day this zone fired; a missing key reads as
                    // null, so the first sighting always notifies.
                    if (todaysDate != PreferenceHelper[pref, "airport_entry", null] as String?) {
                        // The date is written before the notification is sent, so repeated
                        // discoveries on the same day stay silent.
                        PreferenceHelper[pref, "airport_entry"] = todaysDate
                        CommonUtils.sendNotification(getString(R.string.geofence_wel_title), "Sharjah Airport wellcomes you and wishes you a smooth travel expreience", context)
                    }
                }
                114, 128, 140 -> {  //Check-in
                    if (todaysDate != PreferenceHelper[pref, "check_in", null] as String?) {
                        PreferenceHelper[pref, "check_in"] = todaysDate
                        CommonUtils.sendNotification("Smart Gates", "Ensure registering in the Smart Gates on ground floor and proceed to the Smart Gates on 1st floor for a seamless security check", context)
                    }
                }
                587, 588, 580, 581 -> { //Duty Free
                    if (todaysDate != PreferenceHelper[pref, "duty_free", null] as String?) {
                        PreferenceHelper[pref, "duty_free"] = todaysDate
                        CommonUtils.sendNotification("Dine, Shop and Relax", "Explore and enjoy the dining, shopping and premium lounges options at Sharjah Airport", context)
                    }
                }
                450, 452, 453, 605, 609, 611 -> {   //Gate
                    if (todaysDate != PreferenceHelper[pref, "departure_gate", null] as String?) {
                        PreferenceHelper[pref, "departure_gate"] = todaysDate
                        CommonUtils.sendNotification("Sharjah Airport", "Sharjah Airport wishes you a safe flight ahead", context)
                    }
                }
                else -> { }
            }
        }

        override fun onIBeaconLost(iBeacon: IBeaconDevice?, region: IBeaconRegion?) {
        }

        // Picks the floor by majority vote of nearby known beacons; an empty or unknown batch
        // leaves the floor unchanged.
        override fun onIBeaconsUpdated(iBeacons: List<IBeaconDevice>, region: IBeaconRegion?) {
            val closeBeacons : ArrayList<BeaconInfo> = ArrayList()
            for (beacon in iBeacons) {
                // Beacons are matched by uniqueId; any not in the loaded beacon map are ignored.
                val beaconInfo = hashMapBeaconInfo.get(beacon.uniqueId)
                if (beaconInfo != null) {
                    closeBeacons.add(beaconInfo)
                }
            }
            if (closeBeacons.size > 0) {
                // Beacons whose level is neither "0" nor "1" are counted toward neither floor.
                val closeBeaconsL0 = closeBeacons.filter { it.level == "0" }.size
                val closeBeaconsL1 = closeBeacons.filter { it.level == "1"}.size
                // A tie, for example two beacons on each floor, resolves to the ground floor.
                if (closeBeaconsL0 >= closeBeaconsL1) {
                    showGroundFloor()
                    showNotification(getString(R.string.msg_ground_floor),R.drawable.ic_compass)
                } else {
                    showFirstFloor()
                    showNotification(getString(R.string.msg_first_floor),R.drawable.ic_compass)
                }
            }
        }

    }

    private fun showFirstFloor() {
        // A null map or style counts as not on the first floor, so the switch is attempted.
        val isFirstFloor = (mapboxMap?.style?.url?.equals(getString(R.string.mapbox_style_sharjah_first_floor), ignoreCase = true) ?: false)
        if (!isFirstFloor) {
            // Images and the symbol layer are added in the style-loaded callback, since a new
            // style starts without them.
            mapboxMap?.setStyle(getString(R.string.mapbox_style_sharjah_first_floor)) {
                addImagesToMap()
                mPresenter.addSymbolLayer(mapboxMap!!, "source_floor_1", "layer_floor_1", level1Features)
            }
            requireView().findViewById<TextView>(R.id.initialText).text = getString(R.string.firstF)
        }
    }

    override fun reload() {
        val app = activity?.application as SharjahApp
        mPresenter.loadPoi(app.token())
    }

    private fun showGroundFloor() {
        mapboxMap?.let {
            // With no style loaded the URL is null and this comparison is false, so the
            // ground-floor style is loaded.
            if (!it.style?.url.equals(getString(R.string.mapbox_style_sharjah), ignoreCase = true)) {
                it.setStyle(getString(R.string.mapbox_style_sharjah)) { _ ->
                    addImagesToMap()
                    mPresenter.addSymbolLayer(it, "source_floor_0", "layer_floor_0", level0Features)
                }
                requireView().findViewById<TextView>(R.id.initialText).text = getString(R.string.gf)
            }
        }
    }

    private fun startScanning() {
        // Scanning is started from the connect callback, so it begins only after the manager has
        // connected.
        proximityManager?.connect { proximityManager?.startScanning() }
    }

    override fun showBeaconsList(hashMapBeaconInfo: HashMap<String, BeaconInfo>) {
        // Replaces the lookup used by onIBeaconsUpdated; beacons seen before this call are
        // ignored.
        this.hashMapBeaconInfo = hashMapBeaconInfo
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabIcons()
        setupMapBottomSheet()
        setNavigationBottomSheet()
        searchInputListener()
        configureSearch()
        val link = PreferenceHelper[pref, "share_link_detail", null] as String? ?: null
        // The shared-link flow starts only when a link was stored in preferences.
        if (link != null)
            sharedLinkStart()

        requireView().findViewById<TextView>(R.id.firstFloor).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.groundFloor).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.initialText).setOnClickListener(this)
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).setOnClickListener(this)
        // Extending and then shrinking leaves the button in its compact state when the view opens.
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).extend(object : ExtendedFloatingActionButton.OnChangedCallback() {})
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).shrink()

        requireView().findViewById<ImageView>(R.id.imgCancelMap).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etSearchMap).setText("")
            searchText("")
            val imm: InputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the keyboard's current visibility rather than always hiding or
            // showing it.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        }

        requireView().findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            searchText("")
            tabMapSearch.visibility = View.VISIBLE
            crossTabSearch.visibility = View.GONE
            includeLayoutTabContent.visibility = View.VISIBLE
            val imm: InputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }

        var isGolobal = false
        view.getViewTreeObserver().addOnGlobalLayoutListener {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            // Root height minus the visible frame height; a gap above 200 px is taken to mean the
            // window is partly covered.
            val heightDiff: Int = view.getRootView().getHeight() - (r.bottom - r.top)
            if (heightDiff > 200) {
                if (isGolobal) {
                    val layoutParams : RelativeLayout.LayoutParams = mapView.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    mapView.layoutParams = layoutParams
                    isGolobal = false
                } else {
                    val layoutParams1 : RelativeLayout.LayoutParams = mapView.layoutParams as RelativeLayout.LayoutParams
                    // Map height is reduced to 150 px while the window stays covered, and restored
                    // to full height once the gap drops below the threshold.
                    layoutParams1.height = 150
                    mapView.layoutParams = layoutParams1
                }
            } else {
                if (!isGolobal) {
                    val layoutParams : RelativeLayout.LayoutParams = mapView.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    mapView.layoutParams = layoutParams
                    isGolobal = true
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.imgCancel).setOnClickListener {
            // Clears both route endpoints and the selected place, then resets the fields so the
            // source reads as the current location.
            sourceLatLng = null
            destinationLatLng = null
            placeId = 0
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            mapBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            requireView().findViewById<EditText>(R.id.etSearchDestination).setText("")
            requireView().findViewById<EditText>(R.id.etSearchSource).setText(getString(R.string.my_location))
            requireView().findViewById<LinearLayout>(R.id.startEndLayout).visibility = View.GONE
            fetchRoute(source, destination)
        }

        requireView().findViewById<FrameLayout>(R.id.btnStartNavigation).setOnClickListener {
            // Navigation starts only when both endpoints are set; otherwise the tap does nothing.
            if (sourceLatLng != null && destinationLatLng != null) {
                navigationFromPoints()
            }
        }

        requireView().findViewById<FrameLayout>(R.id.btnMute).setOnClickListener {
            // Muting stops any speech in progress; unmuting also marks speech as required in the
            // session.
            if (isTextToSpeechModeOn) {
                isTextToSpeechModeOn = false
                textToSpeech.stop()
                btnMute.setImageDrawable(getDrawable(requireContext(), R.drawable.ic_mute))
            } else {
                isTextToSpeechModeOn = true
                sessionManager.setSpeakRequired(true)
                btnMute.setImageDrawable(getDrawable(requireContext(), R.drawable.ic_volume))
            }
        }

        requireView().findViewById<FrameLayout>(R.id.btnSpeak).setOnClickListener {
            route = sessionManager.getAllRoute()
            // Guidance runs only when the session holds a stored route.
            route?.let {
                textInstruction.isSelected = true
                navigationGuidance()
            }
        }

        requireView().findViewById<FrameLayout>(R.id.btnStopNavigation).setOnClickListener {
            mAlertDialog = AlertDialog.Builder(requireContext())
            mAlertDialog!!.setTitle("Stop Session?")
                .setMessage("Do you wanna stop the navigation and reset the floor maps?")
            mAlertDialog!!.setPositiveButton("Okay") { _, _ ->
                mBottomSheetNavigation.state = BottomSheetBehavior.STATE_COLLAPSED
                requireView().findViewById<FloatingActionButton>(R.id.fabRecenter).visibility = View.GONE
                mapboxMap?.uiSettings?.rotateGesturesEnabled = true

                // Highlights the floor tab that matches the current style; any style other than
                // the first floor is treated as ground floor.
                if (mapboxMap?.style?.url.equals(getString(R.string.mapbox_style_sharjah_first_floor), ignoreCase = true)) {
                    requireView().findViewById<TextView>(R.id.firstFloor).background = getDrawable(requireContext(), R.drawable.round_shape_text_view)
                    requireView().findViewById<TextView>(R.id.groundFloor).background = null
                } else {
                    requireView().findViewById<TextView>(R.id.groundFloor).background = getDrawable(requireContext(), R.drawable.round_shape_text_view)
                    requireView().findViewById<TextView>(R.id.firstFloor).background = null
                }

                // Confirming also clears the session data and drops the dialog reference; Cancel
                // keeps the session as it is.
                mBottomSheetNavigation.isHideable = false
                btnStartNavigation.isEnabled = false
                sessionManager.clearData()
                mAlertDialog = null
                textToSpeech.stop()
            }
            mAlertDialog!!.setNegativeButton("Cancel") { _, _ ->
            }
            mAlertDialog!!.setCancelable(true)
            mAlertDialog!!.create().show()
        }
        requireView().findViewById<FloatingActionButton>(R.id.fabRecenter).setOnClickListener {
            requireView().findViewById<FloatingActionButton>(R.id.fabRecenter).visibility = View.GONE
            mapboxMap?.uiSettings?.rotateGesturesEnabled = true
        }

        requireView().findViewById<LinearLayout>(R.id.shareLayout).setOnClickListener {
            // The share branch runs only when the share string resource reads "Share"; otherwise
            // the tap ends the routing session.
            if (resources.getString(R.string.share).equals("Share", true)) {
                // With no source the place name is empty and fromLocation stays empty.
                val fromPlace: String? = if(source == null) "" else source!!.address
                var fromLocation: String = ""
                if ((source != null)){
                    // Source coordinates come from lat/lng when lat is present, else from the
                    // location geometry if it is a Point, joined as "<lat>,<lng>".
                    if (source!!.lat==null) {
                        if (source?.location?.geometry!=null) {
                        val cord = source?.location?.geometry as Point
                        fromLocation = getLatitude(cord.latitude()) + "," + getLongitude(cord.longitude())
                        }
                    } else{
                        fromLocation = getLatitude(source?.lat!!.toDouble()) + "," + getLongitude(source?.lng!!.toDouble())
                    }
                }
                var toLocation = ""
                // With no destination both the name and location stay empty.
                val toName = if(destination==null) "" else destination!!.name
                if (destination != null) {
                    if (destination!!.geometry!=null && destination!!.geometry?.longitude!=null && destination!!.geometry!!.longitude!=null) {
                        toLocation = getLatitude(destination!!.geometry!!.longitude) + "," + getLongitude(destination!!.geometry!!.longitude)
                    }
                    else if (destination!!.lat !=null){
                        toLocation = getLatitude(destination!!.lat!!.toDouble()) + "," + getLongitude(destination!!.lng!!.toDouble())
                    }
                }
                requireParentFragment().findNavController().navigate(R.id.dummyFragment, null)
                sessionManager.shareLink(fromPlace, fromLocation, toName, toLocation)
            }
            else{
                endNavigationSession()
                mPresenter.isFirst = false
                navigationEnded = false
                textView?.text = "Share"
                textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                imgShare?.setImageDrawable(getDrawable(requireContext(), R.drawable.ic_share_black))
                // mPoi is lateinit, so it is cleared only once assigned; reading it earlier would
                // throw.
                if (this@MapFragment::mPoi.isInitialized) {
                    this@MapFragment.mPoi.clear()
                }
                btnStartNavigation.isEnabled = false
                mMapprogress.visibility = View.GONE
                Toast.makeText(context, "Routing stopped", Toast.LENGTH_SHORT).show()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.bottomSheetLayoutMap).setOnTouchListener { v, event ->
            requireView().findViewById<EditText>(R.id.etSearchMap).clearFocus()
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v?.windowToken, 0)
            // Returning false leaves the touch unconsumed, so the sheet still handles it after
            // focus and keyboard are cleared.
            false
        }
    }
}
