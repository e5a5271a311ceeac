/*
 * Plays one video ad and reports when it is dismissed to the hosting LandingActivity; the ad
 * arrives as a parcelable AdsType argument. onCreate reads the ad and tints the status bar.
 * onViewCreated loads the ad's postedUrl into the VideoView and starts it. It also wires the close
 * button and a tap on the video to closeAds, with click codes 2 and 1. While a finger is held on
 * the video, playback and the activity's handler stop, and both come back on release; onPause
 * stops playback and onResume restarts it.
 */
package com.briraria.sia.ui.ads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.VideoView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.briraria.sia.R
import com.briraria.sia.model.AdsType
import com.briraria.sia.ui.LandingActivity

/**
 * Bundle key shared by newInstance, which stores the ad, and onCreate, which reads it back.
 */
internal const val ARG_ADS = "ad_object"

class VideoAdFragment : Fragment(), View.OnTouchListener {

    private var adsType: AdsType? = null
    /**
     * Assigned in onViewCreated only when the host is a LandingActivity; closeAds and onTouch read
     * it, so they need that host or they throw UninitializedPropertyAccessException.
     */
    lateinit var landingActivity: LandingActivity
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_ad, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusBarColor(R.color.colorCoolGrey)
        arguments?.let {
            adsType = it.getParcelable(ARG_ADS)
        }
    }

    private fun statusBarColor(color: Int) {
        val window = this.getActivity()?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = ContextCompat.getColor(getContext()!!, color)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (getActivity() is LandingActivity) {
            landingActivity = getActivity() as LandingActivity
        }

        requireView().findViewById<VideoView>(R.id.videoAds)
            .also { it.setVideoPath(adsType?.postedUrl) }

        // seekTo takes milliseconds, so playback is set to 1 ms before start is called.
        requireView().findViewById<VideoView>(R.id.videoAds).apply { seekTo(1) }
        requireView().findViewById<VideoView>(R.id.videoAds).apply { start() }

        requireView().findViewById<ImageButton>(R.id.imgClose).apply {
            setOnClickListener {
                requireView().findViewById<VideoView>(R.id.videoAds).apply { stopPlayback() }
                statusBarColor(R.color.colorBloodyRed)
                // Code 2 marks a dismissal through the close button, as opposed to 1 for a tap on
                // the video itself.
                closeAds(2)
            }
        }

        requireView().findViewById<VideoView>(R.id.videoAds).apply {
            setOnTouchListener(this@VideoAdFragment)
        }

        requireView().findViewById<VideoView>(R.id.videoAds)
            .setOnClickListener {
                requireView().findViewById<VideoView>(R.id.videoAds).apply { stopPlayback() }
                statusBarColor(R.color.colorBloodyRed)
                closeAds(1)
            }


    }

    /**
     * Hands the click code and the ad to the activity first, then stops the activity's handler.
     */
    private fun closeAds(click: Int = 0) {
        landingActivity.closeAds(click, adsType)
        landingActivity.removeHandler()
    }

    /**
     * While a finger is down, playback and the handler are stopped; on release, or when the pager
     * takes the gesture over and cancels the press, both resume.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                requireView().findViewById<VideoView>(R.id.videoAds).apply { stopPlayback() }
                landingActivity.removeHandler()

            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                requireView().findViewById<VideoView>(R.id.videoAds).apply { resume() }

                landingActivity.startHandler()
            }
        }
        // Returning false leaves the event unconsumed, so the VideoView still handles it and the
        // click listener set in onViewCreated can fire on release.
        return false
    }

    override fun onPause() {
        super.onPause()
        // stopPlayback releases the video rather than pausing it, which is why onResume has to
        // call resume before start.
        requireView().findViewById<VideoView>(R.id.videoAds).apply { stopPlayback() }
    }

    /**
     * Opens and plays again the video that onPause stopped.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<VideoView>(R.id.videoAds).apply { resume(); start() }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment for the given ad.
         *
         * @param adsType The ad to play.
         * @return A new instance of fragment VideoAdFragment.
         */
        @JvmStatic
        fun newInstance(adsType: AdsType) =
            VideoAdFragment().apply {
                // Kept in arguments so the ad survives recreation of the fragment and onCreate can
                // read it back.
                arguments = Bundle().apply {
                    putParcelable(ARG_ADS, adsType)
                }
            }
    }
}
