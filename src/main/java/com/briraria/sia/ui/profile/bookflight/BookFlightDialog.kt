/*
 * Shows a booking website inside a bottom sheet, with share, reload, forward and back buttons
 * above the WebView. The WebViewClient keeps a progress bar in step with loading: it appears when
 * a page starts and hides when the page finishes or fails. onStart sizes the sheet to its content
 * and sets the peek height to the content's measured height. It also installs a callback that
 * pushes a dragged sheet back to expanded and asks for confirmation through showDialog. The isOpen
 * flag keeps repeated drags from stacking several confirmation alerts.
 */
package com.briraria.sia.ui.profile.bookflight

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
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.R

class BookFlightDialog : BottomSheetDialogFragment() {
    /**
     * True while the close confirmation built in showDialog is on screen. It is set and cleared
     * only by showDialog and that alert's listeners.
     */
    var isOpen: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_book_flight, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With wide viewport and overview mode both on, the page lays out at its own full width
        // and starts zoomed out to fit the sheet's width.
        requireView().findViewById<WebView>(R.id.bookingWebView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.bookingWebView).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.bookingWebView).settings.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.bookingWebView).webChromeClient =
            MyWebChromeClient(requireContext())

        // The client is attached before the first loadUrl below, so the first page's start and
        // finish events already drive the loader.
        requireView().findViewById<WebView>(R.id.bookingWebView).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // requireView throws IllegalStateException once the fragment's view is gone, for
                // example when the sheet is dismissed while a page is still loading. Catching it
                // stops a late WebView callback from crashing the app.
                try {
                    requireView().findViewById<ProgressBar>(R.id.progressBarLoader).visibility =
                        View.VISIBLE
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }


            }

            // Returning the default result lets the WebView load every link itself instead of
            // handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)

                try {
                    requireView().findViewById<ProgressBar>(R.id.progressBarLoader).visibility = View.GONE
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }

            }


            // Hiding the loader here as well keeps it from spinning forever when a load fails.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                try {
                    requireView().findViewById<ProgressBar>(R.id.progressBarLoader).visibility =
                        View.GONE
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        }

        requireView().findViewById<WebView>(R.id.bookingWebView).loadUrl("https://flights.example/home.jsf")

        // Shares the fixed home address as plain text, not the page the WebView is currently
        // showing.
        requireView().findViewById<ImageView>(R.id.btnShareUrl).setOnClickListener {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(
                    Intent.EXTRA_SUBJECT,
                    getString(R.string.app_name) + " share Link"
                )
                putExtra(Intent.EXTRA_TEXT, "https://flights.example/home.jsf")
            }
            startActivity(sendIntent)
        }
        // Loads the home page again rather than calling reload, so this also returns the user to
        // the start page.
        requireView().findViewById<ImageView>(R.id.btnRefresh).setOnClickListener {
            requireView().findViewById<WebView>(R.id.bookingWebView).loadUrl("https://flights.example/home.jsf")
        }
        requireView().findViewById<ImageView>(R.id.btnForward).setOnClickListener {
            // goForward does nothing when there is no forward history.
            requireView().findViewById<WebView>(R.id.bookingWebView).goForward()
        }
        // Back returns to the previous booking page; on the first page it closes the sheet.
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            if (requireView().findViewById<WebView>(R.id.bookingWebView).canGoBack())
                requireView().findViewById<WebView>(R.id.bookingWebView).goBack()
            else
                dismiss()
        }
    }

    /**
     * The dialog and its bottom-sheet container exist by onStart, so the sizing is done here
     * rather than in onCreateView.
     */
    override fun onStart() {
        super.onStart()

        //The following code gives you dialog with desired height with expanded state and draggble.
        dialog?.apply {
            // design_bottom_sheet is the FrameLayout that the Material dialog wraps the content
            // in. WRAP_CONTENT lets its height follow the inflated layout.
            findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet).layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val view = view
        // post runs after the next layout pass, so measuredHeight holds a real size. For example,
        // content measured at 900 px gets a peekHeight of 900, and even the collapsed sheet shows
        // all of it.
        view?.post { // view => what ever view you use in the layout xml This includes layout or the root view of the xml
            // The casts require the view's parent to be the sheet container inside a
            // CoordinatorLayout that carries a BottomSheetBehavior. Any other arrangement throws
            // ClassCastException.
            val parent = view.parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = params.behavior as BottomSheetBehavior<*>
            behavior.peekHeight = view.measuredHeight
            // Dragging snaps the sheet back to expanded and asks before closing
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                // Only STATE_DRAGGING is handled. Settling, collapsed and hidden states pass
                // through unchanged.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_DRAGGING -> {
                            behavior.state = BottomSheetBehavior.STATE_EXPANDED
                            showDialog()
                        }
                    }
                }
            })
            // Clearing the container's background leaves only the inflated layout's own background
            // visible.
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Shows the close confirmation once. "Yes" clears the flag and dismisses the sheet. "Close",
     * back or a tap outside only clears the flag.
     */
    private fun showDialog(){
        // A drag that arrives while the alert is already up creates no second alert.
        if (!isOpen){
            val dialogBuilder = AlertDialog.Builder(requireContext())
            dialogBuilder.setMessage(getString(R.string.booking_dialog))
                .setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { dialog, _ ->
                    isOpen = false
                    // This dismisses the bottom sheet fragment itself, not just the alert. The
                    // alert closes on its own when a button is clicked.
                    dismiss()
                })
                .setNegativeButton(getString(R.string.close), DialogInterface.OnClickListener { dialog, _ ->
                    isOpen = false
                })
                // Back or a tap outside closes the alert without a button
                .setOnDismissListener { isOpen = false }

            val alert = dialogBuilder.create()
            alert.show()
            // The flag is set after show, and each button or closing the alert resets it.
            isOpen = true
        }
    }
    /**
     * Keeps the context it receives but overrides nothing, so the WebView gets the default
     * WebChromeClient behavior.
     */
    private inner class MyWebChromeClient(internal var context: Context) :
        WebChromeClient()
}
