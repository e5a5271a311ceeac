/*
 * Hosts the app's four main screens in a swiping pager whose order is reversed for Arabic, and
 * routes presenter callbacks to the flight and map fragments through the FlightUpdate,
 * PeerLocationUpdate and ShowGate references captured when those fragments are built. onCreate
 * builds the pager, hands the application's tracking and ads sockets to the presenter, reads any
 * dynamic link and requests IP details and pop-up ads. A location-share link goes from
 * callDeepLink through the presenter's status check to linkShareStatus and then startUserTrack,
 * which opens the share socket and moves to the map page. Returned ads run in an auto-advancing
 * pager, and every first view or click is reported on the ads socket.
 */
package com.briraria.sia.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.content.Intent

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.gson.Gson
import com.indooratlas.android.sdk.IALocation
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.base.BaseActivity
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.AdsType
import com.briraria.sia.model.IpDetail
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.UpdateFlight
import com.briraria.sia.model.User
import com.briraria.sia.ui.ads.AdsPager
import com.briraria.sia.ui.flight.FlightFragment
import com.briraria.sia.ui.flight.SharePermissionDialog
import com.briraria.sia.ui.map.MapFragment
import com.briraria.sia.ui.map.PeerLocationUpdate
import com.briraria.sia.ui.map.ShowGate
import com.briraria.sia.ui.permission.LocationPermissionDialog
import com.briraria.sia.ui.places.PlacesFragment
import com.briraria.sia.ui.profile.ProfileFragment
import com.briraria.sia.utils.CommonUtils

import io.socket.client.Socket

import kotlinx.android.synthetic.main.activity_landing.*

import org.json.JSONObject

/**
 * onRequestPermissionsResult tells results apart by these codes: the calendar code goes to the
 * flight screen, and any other code is treated as a location result.
 */
private const val REQUEST_PERMISSIONS_REQUEST_CODE = 67
private const val REQUEST_PERMISSIONS_CALENDAR_CODE = 68
/**
 * hasPermissions checks these as one group and requestPermission asks for them together, but a
 * grant is judged only by the first result returned.
 */
val PERMISSIONS = arrayOf(
    Manifest.permission.CHANGE_WIFI_STATE,
    Manifest.permission.ACCESS_WIFI_STATE,
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION)

class LandingActivity : BaseActivity<LandingContract.View, LandingPresenter>(),
    LandingContract.View, ViewPager.OnPageChangeListener {
    // Nothing is needed here; the page listener's work is done in onPageScrolled and
    // onPageSelected.
    override fun onPageScrollStateChanged(state: Int) {
    }

    override var mPresenter: LandingPresenter = LandingPresenter()

    // Set from tempDeepLink by startUserTrack so that a connect callback running later can still
    // read the link id.
    var deepLinkApp: String? = null
    // Holds the userid query parameter of an incoming link until startUserTrack uses it after the
    // share dialog.
    private var tempDeepLink: String? = null

    // Assigned in getFragments during onCreate, so any callback that arrives before then throws.
    // mUpdateManager is the FlightFragment, and mMapManager and mMapGateManager are the same
    // MapFragment.
    lateinit var mAdapter: LandingPagerAdapter
    lateinit var mUpdateManager: FlightUpdate
    lateinit var mMapManager: PeerLocationUpdate
    lateinit var mMapGateManager: ShowGate

    private lateinit var typeface: Typeface
    // Pixel distance for 70dp, the full shift of the dot indicator when a drawer is completely
    // open.
    var translate: Float = 0f
    // The page whose tab titles are drawn as current while scrolling, rounded from the scroll
    // offset.
    private var nearestPage: Int = 0
    lateinit var permissionDialog: SharePermissionDialog
    lateinit var pref: SharedPreferences
    lateinit var locationPermissionDialog: LocationPermissionDialog
    lateinit var sharjahApp: SharjahApp

    // Gson JSON of the IP details, sent with each ad report.
    private var ipDetailStr: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing)
        pref = PreferenceHelper.defaultPrefs(this)
        val startFromNotification = intent.getStringExtra(Intent.EXTRA_TEXT)
        val titles = resources.getStringArray(R.array.header)
        // Reversed to match the fragment list reversed in getFragments, so each title stays with
        // its own fragment.
        if (LocaleManager.getLanguage(this) == "ar") {
            titles.reverse()
        }
        mAdapter =
            LandingPagerAdapter(
                supportFragmentManager,
                getFragments(),
                titles
            )
        // With four pages, a limit of four keeps every fragment alive when it is swiped away.
        viewPager.offscreenPageLimit = 4
        viewPager.adapter = mAdapter
        dotIndicator.setViewPager(viewPager)
        if (LocaleManager.getLanguage(this) == "ar") {
            // Mirroring the indicator makes the dots run right to left, in step with the reversed
            // pages.
            dotIndicator.rotationY = 180F
        }


        permissionDialog = SharePermissionDialog()

        setupPager()

        // Opens on the Flight page: index 2 in English order, and 3 - 2 = 1 when the order is
        // reversed.
        if (LocaleManager.getLanguage(this) == "ar") {
            viewPager.currentItem = 1
        } else
            viewPager.currentItem = 2

        translate = CommonUtils.pxFromDp(this, 70F)
        sharjahApp = application as SharjahApp
        // The sockets are dereferenced with !!, so a null socket on the application throws here.
        sharjahApp.checkToken()
        mPresenter.setUpSocket(sharjahApp.socket!!)
        mPresenter.setUpAdsSocket(sharjahApp.adsSocket!!)
        viewPager.addOnPageChangeListener(this)

        callDeepLink()
        //Connect socket for tracking user
        mPresenter.trackUser(sharjahApp.socket!!)

        mPresenter.fetchIpDetail()
        mPresenter.loadPopAds("sharjah", "Landing page", "")

        // Reached when a notification started the activity with EXTRA_TEXT "emergency". The 200 ms
        // delay gives the pager time to settle. The app moves to the map page (landingPage(3): 3
        // in English, 0 in Arabic) only if the geo fence flag is saved as true.
        if (startFromNotification != null && startFromNotification == "emergency") {
            viewPager.postDelayed({

                val isGeoFence = pref.getBoolean("geo fence", false)
                if (isGeoFence) {
                    viewPager.setCurrentItem(landingPage(3))
                    mMapGateManager.navigateToEmgGate()
                }
            }, 200)
        }
    }

    // Location starts only when every permission in PERMISSIONS is granted. Otherwise nothing
    // happens until a permission result comes back.
    override fun onStart() {
        super.onStart()
        /**
         * Check for the permission on load
         */
        if (hasPermissions(PERMISSIONS)) {
            //initLocation
            mPresenter.initLocation(this)
            mPresenter.performPendingGeofenceTask()
        }
    }

    // Paired with onStart, so location runs only while the activity is visible.
    override fun onStop() {
        super.onStop()
        mPresenter.stopLocation()
    }

    // Because the lateinit dialog is assigned on first display, the isInitialized check shows it
    // at most once per activity instance. onRequestPermissionsResult dismisses it after a grant.
    fun showLocationPermissionDialog() {
        if (!::locationPermissionDialog.isInitialized && !hasPermissions(PERMISSIONS)) {
            when {
                !hasPermissions(PERMISSIONS) -> {
                    locationPermissionDialog = LocationPermissionDialog.newInstance(this, 0)
                    locationPermissionDialog.show(supportFragmentManager, "location")
                }
                else -> {
                    //initLocation
                    mPresenter.initLocation(this)
                    mPresenter.performPendingGeofenceTask()
                }
            }
        }
    }

    /**
     * Request the required permission for the functionality
     * @param type: 1 requests the calendar permission,
     * any other value requests the location permissions
     */
    fun requestPermission(type: Int?) {
        // A null type falls into the else branch and asks for the location permissions.
        when (type) {
            1 -> ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_CALENDAR),
                REQUEST_PERMISSIONS_CALENDAR_CODE
            )

            else ->
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS_REQUEST_CODE)
        }

    }

    // click 2 only hides the ads panel and reports nothing. click 1 opens the ad, hides the panel
    // and reports viewed 0, click 1. click 0, as used by showAds, reports viewed 1, click 0.
    fun closeAds(click: Int = 0, adsType: AdsType? = null) {

        if (click == 2) {
            constrainLayoutAds.visibility = View.GONE
            return
        }

        var viewed = 1
        if (click == 1) {
            // androidUrl is used when present and webUrl otherwise. With a null adsType, the !!
            // throws.
            if (adsType?.androidUrl.isNullOrEmpty()) {
                openWebPage(adsType?.webUrl!!)
            } else {
                openWebPage(adsType?.androidUrl!!)
            }
            constrainLayoutAds.visibility = View.GONE
            viewed = 0
        }

        // Anonymous users are reported by device id instead of the saved user id.
        var userId = CommonUtils.getUser(this)?._id
        if (userId == null) {
            userId = CommonUtils.getDeviceId(this)
        }

        val viewedData = JSONObject()
        viewedData.put("campaginId", adsType?._id)
        viewedData.put("viewed", viewed)
        viewedData.put("click", click)
        viewedData.put("userId", userId)
        // This stays an empty string until showIpDetail has received the IP details.
        viewedData.put("deviceDetail", ipDetailStr)
        viewedData.put("airportname", "sharjah")
        viewedData.put("airportCode", "sharjah")

        // The report is a JSON object sent through the presenter on the ads socket. A null ads
        // socket throws here.
        mPresenter.sendAdData(sharjahApp.adsSocket!!, viewedData)


    }

    // Passes the presenter's geofence result straight to the map fragment.
    override fun checkGeoFence(isInGeofence: Boolean) {
        mMapManager.checkGeoFence(isInGeofence)
    }


    // If no installed app can handle the URL, the request is silently dropped.
    private fun openWebPage(url: String) {
        val webpage = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    // Styles the title strip. A failure while loading the font is caught and printed, so onCreate
    // goes on, and the non-primary alpha is still applied afterwards.
    @SuppressLint("ResourceAsColor")
    private fun setupPager() {

        pagerTab.setDrawFullUnderline(false)
        try {
            typeface = ResourcesCompat.getFont(this, R.font.work_sans_medium) as Typeface
            val tabCount = pagerTab.getChildCount()

            // Children that are not TextViews are skipped, so only title labels get the color,
            // font and 32sp size.
            for (i in 0..tabCount) {
                val tabView = pagerTab.getChildAt(i)
                if (tabView is TextView) {
                    tabView.setTextColor(ContextCompat.getColor(this, R.color.colorBloody))
                    tabView.typeface = this.typeface
                    tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Non-current titles show at 60% opacity. onPageSelected sets this to 0 on page 0 and back
        // to 0.6 on every other page.
        pagerTab.setNonPrimaryAlpha(0.6f)

    }

    // slideOffset runs from 0 to 1, so an offset of 0.5 moves the dots down by 35dp.
    fun drawerOpen(slideOffset: Float) {
        dotIndicator.translationY = slideOffset * translate
    }


    // The link is resolved asynchronously. The success listener is tied to this activity's
    // lifecycle, and it runs with a null result when the intent carries no dynamic link.
    private fun callDeepLink() {


        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent).addOnSuccessListener(this) { pendingDynamicLinkData: PendingDynamicLinkData? ->
                val deepLink: Uri? = pendingDynamicLinkData?.link

                if (deepLink != null) {
                    // A flightId parameter takes precedence; the userid path is used only when it
                    // is missing.
                    val shareflightID = deepLink.getQueryParameter("flightId")

                    if (shareflightID != null) {
                        checkFlight(shareflightID)
                    } else {
                        tempDeepLink = deepLink.getQueryParameter("userid")
                        // Share status is queried only when the share dialog is not already up,
                        // and the answer comes back through linkShareStatus. A link without userid
                        // throws at the !!.
                        if (!permissionDialog.isVisible && !permissionDialog.isShown) {
                            val app = application as SharjahApp
                            mPresenter.sharedStatus(deepLink.getQueryParameter("userid")!!, app.token())
                        }
                    }


                } else {
                    // share starts here
                    val sharedPref = PreferenceHelper.defaultPrefs(this)
                    val sharedStatus = sharedPref.getString(
                        "share_link_detail",
                        null
                    )
                    val isLogin = sharedPref.getBoolean(
                        "is_login",
                        false
                    )


                    if (sharedStatus != null) {
                        if (isLogin) {
                            mPresenter.setUpShareSocket(
                                sharjahApp.socket!!, sharedStatus
                            )
                        }
                    }
                }

                // Runs after either branch, whether or not a link was found.
                mPresenter.checkLinkStatus()

            }


    }

    // The flight fragment handles the shared flight id.
    private fun checkFlight(shareflightID: String) {
        mUpdateManager.shareFlight(shareflightID)
    }

    // Sends the user's current indoor location for the share identified by linkId on the tracking
    // socket.
    fun shareDetail(iaLocation: IALocation, user: User, linkId: String) {
        mPresenter.trackUserUpdate(sharjahApp.socket!!, iaLocation, user, linkId)
    }

    // Ends the share identified by linkId through the presenter on the tracking socket.
    fun stopSharing(linkId: String) {
        mPresenter.stopSharing(sharjahApp.socket!!, linkId)
    }

    // Builds a long dynamic link on the device, with no network call, and carries the user id in
    // the userid parameter that callDeepLink reads on the receiving side.
    fun createDynamicLink(urlParam: String): Uri {

        val linkU = "http://links.example?userid=$urlParam"

        val dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(linkU))
            .setDynamicLinkDomain("YOUR_LINK_PREFIX.app.goo.gl")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder()
                    .setMinimumVersion(15)
                    .build()
            )
            .setIosParameters(
                DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                    .setAppStoreId("YOUR_APP_STORE_ID")
                    .setMinimumVersion("2.0")
                    .setCustomScheme("dlscheme")
                    .build()
            )
            .buildDynamicLink()
        return dynamicLink.uri
    }

    // Below API 23, permissions are granted at install, so the result is true. Otherwise it
    // returns false at the first permission not granted.
    private fun hasPermissions(permissions: Array<String>): Boolean {

        // M => 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissions)
                if (ActivityCompat.checkSelfPermission(
                        this,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                )
                    return false
        }

        return true


    }

    /** The page at [index] in the English order Profile, Places, Flight, Map; Arabic reverses it. */
    fun landingPage(index: Int) = if (LocaleManager.getLanguage(this) == "ar") 3 - index else index

    /**
     * Create the fragment to show in the view pager
     */
    private fun getFragments(): List<Fragment> {

        // Order is Profile, Places, Flight, Map. Besides building the list, this assigns the three
        // manager references.
        val list = mutableListOf<Fragment>()

        list.add(ProfileFragment())
        list.add(PlacesFragment())
        mUpdateManager = FlightFragment()
        // The same FlightFragment instance is both the pager page and mUpdateManager.
        list.add(mUpdateManager as FlightFragment)
        val mapFragment = MapFragment()
        mMapManager = mapFragment
        mMapGateManager = mapFragment
        list.add(mapFragment)

        // Reversed together with the titles in onCreate, which puts Map at index 0 for Arabic.
        if (LocaleManager.getLanguage(this) == "ar") {
            list.reverse()
        }

        return list

    }

    /**
     * Update the flight data across the application
     * @param updateFlight pojo data class
     */
    override fun updateFlight(updateFlight: UpdateFlight) {
        // Both the previous and the updated flight from the update are passed on to the flight
        // fragment.
        mUpdateManager.onChange(updateFlight.previousFlight, updateFlight.updatedFlight)

    }

    // Tracking data received on the socket is drawn by the map fragment.
    override fun trackUser(json: JSONObject) {
        mMapManager.onTrackUser(json)
    }

    override fun stopTrack(status: Int) {
        mMapManager.stopTrack(status)
    }

    // A null user means the link could not be used, so only a toast is shown. Otherwise the share
    // dialog opens and is marked shown, which makes callDeepLink skip another status query.
    override fun linkShareStatus(user: User?) {


        if (user == null) {
            Toast.makeText(this, "Link is expire", Toast.LENGTH_LONG).show()
        } else {
            permissionDialog = SharePermissionDialog.newInstance(this, user)
            permissionDialog.show(supportFragmentManager, permissionDialog.tag)
            permissionDialog.setIsShown(true)
        }
    }

    // Does nothing unless a userid from a link is held. If the tracking socket is connected, the
    // share socket is set up at once; otherwise setup waits for the socket's connect event. Either
    // way, the app moves to the map page after 200 ms and the map is told the share was accepted.
    fun startUserTrack() {
        val deepLink = tempDeepLink
        if (deepLink != null) {
            deepLinkApp = deepLink
            if (sharjahApp.socket!!.connected()) {
                mPresenter.setUpShareSocket(sharjahApp.socket!!, deepLinkApp!!)
            } else {
                sharjahApp.socket?.on(Socket.EVENT_CONNECT) {
                    mPresenter.setUpShareSocket(sharjahApp.socket!!, deepLinkApp!!)
                }
            }


            viewPager.postDelayed({
                // 0 for Arabic and 3 otherwise is the map page, the same as landingPage(3).
                viewPager.currentItem =
                    if (LocaleManager.getLanguage(this) == "ar") 0 else 3
            }, 200)
            mMapManager.startShareAccept()
        }

    }

    // Sets up the tracking socket for the given share link through the presenter.
    fun updateUserTrack(
        shareLink: String
    ) {
        mPresenter.setUpShareSocket(sharjahApp.socket!!, shareLink)
    }

    // Rounds to the nearer page: at position 1 with offset 0.7, nearestPage is 2.
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        nearestPage = position;
        if (positionOffset > 0.5f) {
            nearestPage = position + 1;
        }

        pagerTab.updateTextPositions(nearestPage, positionOffset, false);

        pagerTab.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground))

        // In English, while scrolling off page 0 (Profile), the strip slides from -72dp at offset
        // 0 up to 0 at offset 1, so it is hidden on Profile. Arabic page 0 is Map, and the strip
        // is left in place.
        if (position == 0) {
            if (LocaleManager.getLanguage(this) == "ar") {

            } else
                pagerTab.translationY =
                    CommonUtils.pxFromDp(this, -72f) * (1 - positionOffset);
        }
    }


    // Positions here are raw pager indices and are not mapped through landingPage.
    override fun onPageSelected(position: Int) {
        if (position == 0) {
            pagerTab.setNonPrimaryAlpha(0F)
        } else {
            pagerTab.setNonPrimaryAlpha(0.6F)
        }

        // These flags record that the user has swiped to pages 1 and 3.
        if (position == 1) {
            PreferenceHelper.set(pref, "swipe_right", true)
        }
        if (position == 3) {
            PreferenceHelper.set(pref, "swipe_left", true)
        }

        // Set only when page 2 is reached from a higher page: 3 to 2 sets it, 1 to 2 does not.
        if (lastPage > position) {
            if (position == 2) {
                PreferenceHelper.set(pref, "swipe_right_map", true)
            }
        }

        lastPage = position
    }

    // Starts at -1, so the first selection never counts as a move back.
    private var lastPage: Int = -1

    // Checked on every resume, so the dialog comes back each time while a flexible update is
    // available. The dialog cannot be cancelled, and OK opens this package's store page.
    override fun onResume() {
        super.onResume()
        val appUpdateManager = AppUpdateManagerFactory.create(this)

        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            ) {

                AlertDialog.Builder(this)
                    .setTitle("Update Available")
                    .setMessage("New version of application found. Kindly update for a better experience.")
                    .setPositiveButton(
                        "OK"
                    ) { dialog, which ->
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.briraria.sia")
                            )
                        )
                    }
                    .setCancelable(false)
                    .create().show()
            }
        }
    }


    // Calendar results go to the flight fragment as a granted flag. A location grant runs the
    // pending geofence task and closes the permission dialog, but it does not call initLocation
    // here.
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_PERMISSIONS_CALENDAR_CODE) {
            mUpdateManager.calendarPermission(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mPresenter.performPendingGeofenceTask()
            if (::locationPermissionDialog.isInitialized) {
                locationPermissionDialog.dismiss()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // When the result carries "go to map" equal to "0", the app moves to the map page after
        // 200 ms, closes the flight dialog and navigates to any PoiDetail in "data". The return
        // skips the saved-flight message.
        if (requestCode == 233 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.extras?.get("go to map") != null) {

                if (data.extras?.get("go to map").toString().equals("0", true)) {
                    viewPager.postDelayed({
                        viewPager.currentItem = if (LocaleManager.getLanguage(this) == "ar") 0 else 3
                        mUpdateManager.closeDialog()
                        if (data.getParcelableExtra<PoiDetail>("data") != null) {
                            val gate = data.getParcelableExtra<PoiDetail>("data")
                            mMapGateManager.navigateToGate(gate!!)
                        }
                    }, 200)
                    return
                }


            }
            // getInt gives 0 when the extra is missing, so the message appears only when the extra
            // is exactly 1.
            if (data.extras?.getInt(Intent.ACTION_PICK) == 1) {
                showMessage(
                    "You have successfully saved flight",
                    R.color.colorOrange
                )
            }


        }
    }

    // bgColor is a color resource id, while txtColor is a color value. The banner hides itself
    // 2000 ms after being shown.
    fun showMessage(msg: String, bgColor: Int, txtColor: Int = Color.WHITE) {
        layoutNotification.visibility = View.VISIBLE
        layoutNotification.setBackgroundColor(
            ContextCompat.getColor(
                this,
                bgColor
            )
        )
        txtMsg.text = msg
        txtMsg.setTextColor(txtColor)
        imgMsg.setImageResource(R.drawable.ic_info_2)
        imgMsg.imageTintList =
            ColorStateList.valueOf(Color.WHITE)

        layoutNotification.postDelayed({
            layoutNotification.visibility = View.GONE
        }, 2000)


    }

    // The 200 ms delay lets the page switch land before the map routes to the point.
    fun showMap(poiDetail: PoiDetail) {
        viewPager.postDelayed({
            viewPager.currentItem = if (LocaleManager.getLanguage(this) == "ar") 0 else 3
            mMapGateManager.navigateToGate(poiDetail)
        }, 200)

    }

    // Stored as JSON so closeAds can send it as one string field.
    override fun showIpDetail(ipDetail: IpDetail) {
        ipDetailStr = Gson().toJson(ipDetail)
    }

    // An empty list leaves the ads panel hidden. A single ad hides the dot indicator.
    override fun showAds(adsList: List<AdsType>) {

        if (adsList.isEmpty())
            return

        if (adsList.size == 1) {
            dotViewPager.visibility = View.GONE
        }
        val adapter = AdsPager(supportFragmentManager, adsList)
        viewPagerAds.adapter = adapter
        viewPagerAds.offscreenPageLimit = 4
        dotViewPager.setViewPager(viewPagerAds)
        constrainLayoutAds.visibility = View.VISIBLE


        // Records positions reported while the ads socket was connected. A position reported while
        // disconnected is reported again the next time it is selected.
        val userAdsMap = HashMap<Int, Boolean>()
        var currentPage = 0
        // With 3 ads the ticks set pages 0, 1, 2 at 2, 4 and 6 seconds. At 8 seconds currentPage
        // equals 3 and wraps to 0. The first tick lands on the page already shown.
        mRunnable = Runnable {
            if (currentPage == adsList.size) {
                currentPage = 0
            }
            viewPagerAds.setCurrentItem(currentPage++, true)
            mHandler.postDelayed(mRunnable, 2000)
        }
        mHandler.postDelayed(mRunnable, 2000)

        // The first ad is shown without a selection event, so it is reported here directly.
        closeAds(0,
            adsList.get(0)
        )

        if (sharjahApp.adsSocket!!.connected()) {
            userAdsMap[0] = true
        }

        viewPagerAds.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

            // Reports a position as viewed only while it has no true entry in userAdsMap.
            override fun onPageSelected(position: Int) {

                val isUserSeenThis = userAdsMap.get(position)

                if (isUserSeenThis == null || isUserSeenThis == false) {
                    if (sharjahApp.adsSocket!!.connected()) {
                        userAdsMap.put(position, true)
                    }

                    closeAds(
                        0,
                        adsList.get(position)
                    )
                }

            }

            override fun onPageScrollStateChanged(state: Int) {}

        })

    }

    // Assigned only in showAds, so removeHandler and startHandler do nothing before any ads
    // arrive.
    lateinit var mRunnable: Runnable
    // Created while the activity is constructed, so it posts to the main thread's looper.
    private val mHandler = Handler()

    fun removeHandler() {
        if (::mRunnable.isInitialized) {
            mHandler.removeCallbacks(mRunnable)
        }
    }

    // Restarts the auto-advance after the same 2-second delay.
    fun startHandler() {
        if (::mRunnable.isInitialized) {
            mHandler.postDelayed(mRunnable, 2000)
        }

    }

    // Stops the ad timer, disconnects the shared tracking socket and removes its listeners for
    // these four events by name. The ads socket is not touched.
    override fun onDestroy() {
        super.onDestroy()
        removeHandler()
        sharjahApp.socket?.disconnect()
        sharjahApp.socket?.off("flightupdate")
        sharjahApp.socket?.off("updateusertrack")
        sharjahApp.socket?.off("linkstatus")
        sharjahApp.socket?.off("trackuserupdate")
    }
}
