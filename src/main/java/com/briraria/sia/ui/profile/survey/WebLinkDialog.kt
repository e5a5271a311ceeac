/*
 * Shows a titled web page inside a bottom sheet. newInstance stores the title and URL in the
 * fragment arguments, and onViewCreated reads them back, sets up the WebView and starts the load.
 * A WebViewClient shows a progress bar while a page loads, hides it when the page finishes, and
 * keeps link navigation inside the same WebView. onStart makes the sheet wrap its content and,
 * after layout, sets the peek height to the view's measured height. onDismiss stops any load still
 * running.
 */
package com.briraria.sia.ui.profile.survey

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.R

class WebLinkDialog : BottomSheetDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.flight_tracker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both values are read under the same keys that newInstance writes, Intent.EXTRA_TEXT and
        // "link", so the two places must stay in step.
        val title = arguments?.getString(Intent.EXTRA_TEXT)
        val webLink = arguments?.getString("link")
        requireView().findViewById<TextView>(R.id.txtFlghtTracker).text = title
        // JavaScript is enabled, and overview mode with a wide viewport makes pages zoom out to
        // fit the sheet's width.
        requireView().findViewById<WebView>(R.id.webViewFlightTracker).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webViewFlightTracker).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.webViewFlightTracker).settings.useWideViewPort = true

        requireView().findViewById<WebView>(R.id.webViewFlightTracker).webChromeClient =
            MyWebChromeClient(requireContext())
        requireView().findViewById<WebView>(R.id.webViewFlightTracker).webViewClient =  object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                try {
                    // A page callback can arrive after the fragment's view is gone, and
                    // requireView then throws IllegalStateException; the catch lets the load
                    // continue without the loader change.
                    requireView().findViewById<ProgressBar>(R.id.loaderRadar).visibility= View.VISIBLE
                }catch (e:IllegalStateException){
                    e.printStackTrace()
                }catch (e:NullPointerException){
                    e.printStackTrace()
                }
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
               try {
                   requireView().findViewById<ProgressBar>(R.id.loaderRadar).visibility= View.GONE
               }catch (e:IllegalStateException){
                   e.printStackTrace()
               }catch (e:NullPointerException){
                   e.printStackTrace()
               }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // The request is loaded into this same WebView and true is returned, so links stay
                // inside the sheet instead of opening another app.
                view?.loadUrl(request?.url.toString())
                return true
            }
        }

        // A non-null link is required, and newInstance always supplies one.
        requireView().findViewById<WebView>(R.id.webViewFlightTracker).loadUrl(webLink!!)

    }
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stops a page that is still loading when the sheet closes.
        requireView().findViewById<WebView>(R.id.webViewFlightTracker).stopLoading()
    }
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null){
            // design_bottom_sheet is the Material sheet container, and WRAP_CONTENT sizes it to
            // the inflated layout.
            val bottomSheet = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Once laid out, peek at the full content height and clear the sheet background
        view?.post {
            // The cast chain expects the view's parent to be the sheet container inside a
            // CoordinatorLayout with a BottomSheetBehavior. For example, if the content measures
            // 1200 px, peekHeight becomes 1200 and the collapsed sheet shows all of it.
            val parent = requireView().parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
            bottomSheetBehavior.peekHeight = requireView().measuredHeight

            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }
    private inner class MyWebChromeClient(internal var context: Context):WebChromeClient() {

    }

    companion object {
        fun newInstance(
            title: String,
            webLink: String
        ): WebLinkDialog {
            // The title and link go into the arguments, so they are still there when the fragment
            // is recreated.
            val fragment = WebLinkDialog()
            val args = Bundle()
            args.putString(Intent.EXTRA_TEXT, title)
            args.putString("link", webLink)

            fragment.arguments = args
            return fragment
        }

    }
}
