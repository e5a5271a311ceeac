/*
 * Shows a centered dialog with the first ad from a list passed in its arguments, loads that ad's
 * image with Glide and reports taps to the hosting LandingActivity. newInstance stores the list in
 * the arguments bundle, onCreate reads it back, onViewCreated loads the image and wires both click
 * handlers, and onResume sizes the window. Both handlers restore the status bar color, dismiss the
 * dialog and pass a click code to closeAds.
 */
package com.briraria.sia.ui.popups

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.model.AdsType
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.utils.CommonUtils

private const val ARG_ALERT = "ad_object"

class PopupsFragment : DialogFragment() {
    /**
     * Set in onViewCreated only when the host is a LandingActivity, and closeAds reads it, so the
     * click handlers rely on that host.
     */
    lateinit var landingActivity: LandingActivity
    private var adsList: List<AdsType>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            adsList =
                it.getParcelableArrayList(ARG_ALERT)
        }
    }

    private fun statusBarColor(color: Int) {
        val window = activity?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = ContextCompat.getColor(context!!, color)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_popups, container, false)
    }

    override fun onResume() {
        super.onResume()
        var window = dialog!!.window
        val size = Point()

        val display = window!!.windowManager.defaultDisplay
        display.getSize(size)

        // Popup takes 80% of the screen width
        val width = (size.x * 0.8).toInt()

        // On a display 1080 px wide this gives a width of 864 px, and the height follows the
        // content.
        window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a transparent window background, the dialog shows only the inflated layout and the
        // rounded image.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (activity is LandingActivity)
            landingActivity = activity as LandingActivity
        // RoundedCorners takes its radius in pixels, so the 4 dp radius is converted first.
        val radius = CommonUtils.pxFromDp(context!!, 4f)
        // Only the first entry of the list is shown, and thumbnail(0.1f) loads a tenth-size
        // version first.
        GlideApp.with(this)
            .load(adsList?.get(0)?.postedUrl)
            .transform(RoundedCorners(radius.toInt()))
            .fitCenter()
            .thumbnail(0.1f)
            .into(requireView().findViewById<ImageView>(R.id.imgAds))

        requireView().findViewById<ImageButton>(R.id.imgClose)
            .setOnClickListener {
                statusBarColor(R.color.colorStatusBar)
                // The close button reports code 2, while a tap on the image below reports code 1.
                closeAds(2)
                dismiss()
            }
        requireView().findViewById<ImageView>(R.id.imgAds)
            .setOnClickListener {
                statusBarColor(R.color.colorStatusBar)
                dismiss()
                closeAds(1)
            }

    }

    private fun closeAds(click: Int = 0) {
        landingActivity.closeAds(click, adsList?.get(0))
    }


    companion object {
        @JvmStatic
        fun newInstance(adList: List<AdsType>) =
            PopupsFragment().apply {
                arguments = Bundle().apply {
                    // The cast requires the list the caller passes to be an ArrayList at runtime.
                    putParcelableArrayList(ARG_ALERT, adList as ArrayList<AdsType>)
                }
            }
    }
}
