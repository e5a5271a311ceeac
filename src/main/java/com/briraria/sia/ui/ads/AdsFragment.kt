/*
 * Shows one ad as a rounded image page inside the landing activity. newInstance stores the ad as a
 * parcelable argument, which onCreate reads back. Tapping the image opens a web page, and the
 * close icon reports a close to the activity. Pressing the image stops the activity's handler
 * until release. The status bar turns light grey when the fragment is created and switches to the
 * red colour on close or tap.
 */
package com.briraria.sia.ui.ads

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.model.AdsType
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.utils.CommonUtils
import kotlinx.android.synthetic.main.fragment_ads.*

/**
 * A simple [Fragment] subclass.
 * Use the [AdsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class AdsFragment : Fragment(), View.OnTouchListener {

    // Stays null when no arguments were set, and is passed to closeAds unchanged.
    private var adsType: AdsType? = null
    // Assigned only when the host is a LandingActivity; otherwise closeAds and onTouch throw an
    // uninitialised-property exception.
    lateinit var landingActivity: LandingActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusBarColor(R.color.colorLightGrey)

        arguments?.let {
            adsType = it.getParcelable(ARG_ADS)
        }
    }

    private fun statusBarColor(color: Int) {
        activity?.window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The context!! call throws if the fragment is not attached.
            statusBarColor = ContextCompat.getColor(this@AdsFragment.context!!, color)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_ads, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        if (activity is LandingActivity) {
            landingActivity = activity
        }
        // Converts 4 dp to pixels for the corner radius; the picture is a fixed drawable, not
        // taken from adsType.
        val px = CommonUtils.pxFromDp(context!!, 4.0f)
        GlideApp.with(this).load(R.drawable.mobile_pop_up_image)
            .transform(CenterInside(), RoundedCorners(px.toInt()))
            .thumbnail(0.1f)
            .into(imgAds)


        imgClose.setOnClickListener {
            statusBarColor(R.color.colorBloodyRed)
            // Passes click code 2 for the close icon instead of the default 0.
            closeAds(2) }
        imgAds.setOnTouchListener(this)
        imgAds.setOnClickListener {
            statusBarColor(R.color.colorBloodyRed)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://www.terminal.example")
            startActivity(intent)
        }
    }

    // Reports the close before removing the handler, so the activity sees the ad while its
    // rotation is still set up.
    private fun closeAds(click: Int = 0) {
        landingActivity.closeAds(click,adsType)
        landingActivity.removeHandler()
    }

    /**
     * Stops the activity's handler while the ad is pressed and restarts it on release, or when the
     * pager takes the gesture over and cancels the press.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                landingActivity.removeHandler()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                landingActivity.startHandler()
            }
        }
        // Returning false leaves the event unconsumed, so the click listener on the image still
        // fires.
        return false
    }

    companion object {
        @JvmStatic
        fun newInstance(adsType: AdsType) = AdsFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_ADS, adsType)
            }
        }
    }
}
