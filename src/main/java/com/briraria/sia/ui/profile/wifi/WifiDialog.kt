/*
 * Shows airport Wi-Fi text in a bottom sheet that sizes itself to its content. onViewCreated
 * either starts fetchWifi or, when offline, goes straight to showText. fetchWifi shows the
 * progress bar and subscribes to the wifi request, which runs on the io scheduler and delivers
 * results on the main thread. Each entry in the reply passes through localizedText, and every
 * outcome (text, empty, offline or error) ends in showText, which hides the progress bar and sets
 * the text. onStart then sets the sheet's peek height to the measured content height.
 */
package com.briraria.sia.ui.profile.wifi

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.api.ApiContent
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Content
import com.briraria.sia.model.ShjResponse
import com.briraria.sia.model.WiFiModel
import com.briraria.sia.utils.NetworkUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

/**
 * Bottom sheet with the airport Wi-Fi information from getwififorapp, in the app language.
 */
class WifiDialog : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_wifi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When offline no request is made and the message takes the text's place.
        if (NetworkUtils.isConnected(requireContext())) {
            fetchWifi()
        } else {
            showText(getString(R.string.check_connection))
        }
    }

    private fun fetchWifi() {
        val application = activity?.application as SharjahApp
        val map = HashMap<String, String>()
        map["appname"] = "sharjah"
        // A null token from the application falls back to the app_token string resource.
        map["token"] = application.token() ?: getString(R.string.app_token)
        requireView().findViewById<ProgressBar>(R.id.progressBarWifi).visibility = View.VISIBLE
        // Results can arrive after the view is gone, so each callback checks view first; showText
        // calls requireView, which throws when there is no view.
        ApiManager.getClient(requireContext(), ApiContent::class.java).wifiContent(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<ShjResponse<WiFiModel>>() {
                    override fun onNext(t: ShjResponse<WiFiModel>) {
                        if (view == null) return
                        val data: List<WiFiModel>? = t.data
                        // An unsuccessful reply or null data gives an empty list, and entries
                        // whose localizedText is null are dropped; for example, three entries with
                        // one lacking text give two texts.
                        val texts = if (t.success && data != null) data.mapNotNull { localizedText(it) } else emptyList()
                        // Texts are separated by a blank line, so A and B show as A, a blank line,
                        // then B; with no texts at all, wifi_empty is shown instead.
                        showText(if (texts.isEmpty()) getString(R.string.wifi_empty) else texts.joinToString("\n\n"))
                    }

                    override fun onError(e: Throwable) {
                        if (view == null) return
                        showText(getString(R.string.server_error))
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * The text in the app language; a missing or empty translation falls back to English.
     */
    private fun localizedText(wifi: WiFiModel): String? {
        // Declared nullable: a reply without text leaves the field null despite its type.
        val content: Content? = wifi.text
        if (content == null) return null
        val text = when (LocaleManager.getLanguage(context)) {
            "ar" -> content.ar
            "hi" -> content.hi
            "ru" -> content.ru
            else -> content.en
        }
        // For example, with the language hi and an empty hi text, the English text is returned.
        return if (text.isNullOrEmpty()) content.en else text
    }

    private fun showText(text: String) {
        requireView().findViewById<ProgressBar>(R.id.progressBarWifi).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtWifi).text = text
    }

    override fun onStart() {
        super.onStart()
        // The sheet container wraps its content instead of using its default height.
        dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Copied to a local so the lambda can use it as non-null after the safe call.
        val view = view
        // Posted so measuredHeight is known; peeking at the full height opens the whole sheet.
        view?.post {
            // These casts expect the Material bottom sheet layout, with the view's parent inside a
            // CoordinatorLayout that has a BottomSheetBehavior; any other layout throws
            // ClassCastException.
            val parent = view.parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
            bottomSheetBehavior.peekHeight = view.measuredHeight
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
