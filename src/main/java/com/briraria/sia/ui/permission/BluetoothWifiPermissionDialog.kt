/*
 * Shows a bottom sheet that asks the user to turn on Wi-Fi and Bluetooth. It dims the icon of each
 * radio that is off and picks the prompt text from which ones are off. Tapping the button sets
 * status to 1 before dismissing, while any other way out, such as dragging the sheet to the hidden
 * state, leaves it at 0. On dismissal the Wi-Fi manager, the Bluetooth adapter and that status go
 * to the parent fragment's enableWifi when the parent is a MapFragment. onStart sizes the sheet to
 * its content and, after layout, opens it to its full measured height.
 */
package com.briraria.sia.ui.permission

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.R
import com.briraria.sia.ui.map.MapFragment

class BluetoothWifiPermissionDialog : BottomSheetDialogFragment() {
    var mBluetoothAdapter: BluetoothAdapter? = null
    var wifi: WifiManager? = null
    /**
     * 0 until the button is tapped, then 1; passed to enableWifi so the parent can tell a tap from
     * any other dismissal.
     */
    var status = 0


    /**
     * The fragment whose childFragmentManager shows this sheet; the fragment manager gives the
     * current one back after a recreation. onDismiss reports back only to a MapFragment.
     */
    private val mapFragment: Fragment? get() = parentFragment

    companion object {
        // The sheet is shown with mapFragment's childFragmentManager, which makes it the parent.
        fun newInstance(mapFragment: Fragment): BluetoothWifiPermissionDialog {
            return BluetoothWifiPermissionDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_bluetooth_wifi_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        wifi =
            activity?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // A radio that is off gets its icon tinted black at 20% opacity.
        if (!wifi!!.isWifiEnabled) {
            requireView().findViewById<ImageView>(R.id.imgWifi).imageTintList =
                ColorStateList.valueOf(Color.BLACK)
            requireView().findViewById<ImageView>(R.id.imgWifi).alpha = 0.2F
            requireView().findViewById<AppCompatTextView>(R.id.txtBluetoothWifi)
                .text = getString(R.string.wifi_on)
        }
        // Runs after the Wi-Fi check, so when Wi-Fi is off too, this text replaces the Wi-Fi
        // message and is itself replaced below.
        // A device without Bluetooth has no adapter and is asked for Wi-Fi only.
        if (mBluetoothAdapter?.isEnabled == false) {
            requireView().findViewById<AppCompatTextView>(R.id.txtBluetoothWifi)
                .text = getString(R.string.bluetooth_on)
            requireView().findViewById<ImageView>(R.id.imgBluetooth).imageTintList =
                ColorStateList.valueOf(Color.BLACK)
            requireView().findViewById<ImageView>(R.id.imgBluetooth).alpha = 0.2F
        }
        // With both off, the text goes from wifi_on to bluetooth_on and ends as this combined
        // prompt.
        if (!wifi!!.isWifiEnabled && mBluetoothAdapter?.isEnabled == false) {
            requireView().findViewById<AppCompatTextView>(R.id.txtBluetoothWifi).text =
                getString(R.string.enable_bluetooth_wi_fi)
        }

        // This tap is the only path that sets status to 1 before the dismissal reaches onDismiss.
        requireView().findViewById<FrameLayout>(R.id.btnBluetoothWifi).setOnClickListener {
            status = 1
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()

        // Returning false consumes no key, so the back key keeps its default handling and still
        // cancels the sheet.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            false
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val sheetContainer =
                it.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            // The sheet is only as tall as its layout.
            sheetContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        view?.let { view ->
            view.post {
                val parent = view.parent as View
                val layoutParams = parent.layoutParams as CoordinatorLayout.LayoutParams
                val bottomSheetBehavior = layoutParams.behavior as BottomSheetBehavior<View>
                // A peek height equal to the content height opens the whole sheet at once, with no
                // partly shown step.
                bottomSheetBehavior.peekHeight = view.measuredHeight
                bottomSheetBehavior.setBottomSheetCallback(object :
                    BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Dragging the sheet fully down hides it, and dismiss then runs onDismiss
                        // so the parent still gets the result with status 0.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismiss()
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                })

                // Clearing the container's background lets only the inflated layout's own
                // background show.
                parent.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    /**
     * Runs for a tap, a drag away and a back press alike, and status is what tells them apart.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (mapFragment is MapFragment) {
            (mapFragment as MapFragment).enableWifi(wifi!!, mBluetoothAdapter, status)
        }
    }

}
