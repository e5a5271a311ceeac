/*
 * Scans a boarding pass barcode and opens the details of the matching flight. When the view is
 * created, the sheet starts the scanner at once if the camera permission is held. Otherwise it
 * asks for the permission and starts scanning from onRequestPermissionsResult. The scanned text
 * comes back through onActivityResult and is cut at fixed positions into origin, destination,
 * airline and flight number. These are matched against the flights already loaded on
 * LandingActivity's flight page, and the first match opens FlightDetailActivity. Every scan
 * outcome, found or not, ends by dismissing the sheet.
 */
package com.briraria.sia.ui.profile.BPScanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.zxing.integration.android.IntentIntegrator
import com.briraria.sia.R
import com.briraria.sia.model.Flight
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.flight.FlightFragment
import com.briraria.sia.ui.flight.detail.FlightDetailActivity
import com.briraria.sia.views.CustomViewPager
import java.io.Serializable

class BarcodeScannerDialog : BottomSheetDialogFragment() {

    private val PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA
    )

    /**
     * Set only when the host is LandingActivity; getFlightsForThisScan reads the flight list
     * through it.
     */
    private var landingActivity: LandingActivity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_scanner, container, false)
        if(activity is LandingActivity){
            landingActivity = activity as LandingActivity
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (hasPermissions(PERMISSIONS)) {
            initiateScan()
        } else {
            // Camera permission request code
            requestPermissions(PERMISSIONS, REQUEST_CAMERA_PERMISSIONS)
        }
    }

    /**
     * Below API 23 permissions are granted at install, so the check returns true without asking;
     * an empty array also returns true. One missing permission is enough to return false.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(requireContext(), permission) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        // Set layout params dynamically here
        val d = dialog
        if (d != null) {
            val frameLayout = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            // The sheet container, found by its library id, is made to wrap its content, so its
            // height follows the inflated layout.
            frameLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // Peek the bottom sheet at the measured height of its content
        val sheetView = view
        // post runs after the next layout pass, when measuredHeight is known; read any earlier it
        // would still be 0.
        sheetView?.post {
            val parent = sheetView.parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
            bottomSheetBehavior.peekHeight = sheetView.measuredHeight
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // Only the first result is read, because CAMERA is the only permission requested. An
        // interrupted request delivers no results and is treated as a denial.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        ) {
            // We have the permission
            initiateScan()
        } else {
            // We do not
            dismiss()
        }
    }

    /**
     * Parsing happens only when the scan was not cancelled and returned contents; a cancelled
     * scan, a null result or null contents just closes the sheet. getScannedResult runs before
     * dismiss, so its Toast or the detail screen is started first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_CANCELED) {
            if (result != null) {
                if (result.contents == null) {
                    dismiss()
                } else {
                    getScannedResult(result.contents)
                    dismiss()
                }
            } else {
                dismiss()
            }
        } else {
            dismiss()
        }
    }

    private fun initiateScan() {
        val integrator = IntentIntegrator.forSupportFragment(this)
        // Started through forSupportFragment so the result is delivered to this fragment's
        // onActivityResult; the scanner screen may rotate.
        integrator.setOrientationLocked(false)
        integrator.setPrompt(getString(R.string.barcode_msg))
        integrator.initiateScan()
    }

    private fun getScannedResult(result: String){
        try {
            // Fixed positions, end index exclusive: characters 30 to 32 give the origin, 33 to 35
            // the destination, 36 to 38 the airline and 39 to 43 the flight number, each
            // lowercased and trimmed. A text shorter than 44 characters throws and ends in the
            // catch below.
            var originCode = result.subSequence(30, 33).toString().toLowerCase().trim()
            var destinationCode = result.subSequence(33,36).toString().toLowerCase().trim()
            var airlineCode = result.subSequence(36,39).toString().toLowerCase().trim()
            var flightNumber = result.subSequence(39, 44).toString().toLowerCase().trim()
            // Only one leading zero is dropped: a field of "0123 " becomes "123", but "00123"
            // becomes "0123".
            if(flightNumber.startsWith("0")){
                flightNumber = flightNumber.substring(1, flightNumber.length).toLowerCase()
            }

            // Built to match Flight.flightName after it is trimmed and lowercased, e.g. airline
            // "ab " and number "123" give "ab 123".
            val flightName = "$airlineCode $flightNumber"

            val flights = getFlightsForThisScan(originCode,destinationCode,flightName)
            // A null list from getFlightsForThisScan makes the !! throw and lands in the catch,
            // giving the same message as no match; with several matches the first is opened.
            if(flights!!.isNotEmpty()){
                navigateToDetailsScreen(flights[0])
            } else {
                Toast.makeText(context, "Can't find a flight for this barcode.", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception){
            Toast.makeText(context, "Can't find a flight for this barcode", Toast.LENGTH_LONG).show()
        }
    }

    private fun getFlightsForThisScan(originCode: String, destinationCode: String, flightNumber: String): List<Flight>?{
        // Flights come from the Flight page of LandingActivity's view pager (index 2, 1 in Arabic).
        // Shown from any other activity, landingActivity is null and this throws.
        var flightList: List<Flight>? = (landingActivity!!.findViewById<CustomViewPager>(R.id.viewPager).adapter?.instantiateItem(landingActivity!!.findViewById<CustomViewPager>(R.id.viewPager), landingActivity!!.landingPage(2)) as FlightFragment).flightList
        // Origin and destination are compared lowercased but untrimmed, while the flight name is
        // also trimmed.
        flightList = flightList?.filter {it.flightName.trim().toLowerCase() == flightNumber
                && originCode == it.origin.toLowerCase()
                && destinationCode == it.destination.toLowerCase()
        }
        return flightList
    }

    private fun navigateToDetailsScreen(flight: Flight){
        val intent = Intent(context, FlightDetailActivity::class.java)
        // The flight travels as a Serializable extra under Intent.EXTRA_TEXT, so
        // FlightDetailActivity reads it from that key.
        intent.putExtra(Intent.EXTRA_TEXT, flight as Serializable)
        requireContext().startActivity(intent)
    }
}
