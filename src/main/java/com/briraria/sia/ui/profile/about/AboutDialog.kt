/*
 * Bottom sheet that loads the app's About and privacy text from the API and shows it as a list.
 * onViewCreated puts a shimmer placeholder in the list. When online it calls fetchAboutUs; offline
 * it swaps the list for the internet layout and makes no request. The request runs on the io
 * scheduler and reports on the main thread: onNext fills the list or shows the empty state,
 * onError shows the empty state and onComplete removes the shimmer. onStart sizes the sheet to its
 * content.
 */
package com.briraria.sia.ui.profile.about

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.R
import com.briraria.sia.api.ApiContent
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.About
import com.briraria.sia.model.DataObjResponse
import com.briraria.sia.model.Privacy
import com.briraria.sia.utils.NetworkUtils
import com.tabassum.shimmerRecyclerView.ShimmerRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class AboutDialog : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewAbout).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewAbout).showShimmerAdapter()

        if (NetworkUtils.isConnected(requireContext())) {
            fetchAboutUs()
        } else {
            // Hides the placeholder and the list so only the no-internet layout is left visible.
            requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewAbout).hideShimmerAdapter()
            requireView().findViewById<ConstraintLayout>(R.id.internetLayout).visibility = View.VISIBLE
            requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewAbout).visibility = View.GONE
        }
    }

    private fun fetchAboutUs() {
        val params = HashMap<String, String>()
        // Sent as request parameters together with the app token from resources.
        params["appname"] = "sharjah"
        params["token"] = getString(R.string.app_token)

        val client = ApiManager.getClient(requireContext(), ApiContent::class.java)
        client.fetchAboutUs(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<DataObjResponse<Privacy>>() {
                    override fun onNext(t: DataObjResponse<Privacy>) {
                        // The sheet may have been closed while the request ran.
                        if (view == null) return
                        // An unsuccessful response and a successful one without data or context
                        // both end in the empty-state layout; the shimmer stays until onComplete
                        // or onError hides it.
                        if (t.success) {
                            if (t.data != null && context != null) {
                                // Holds at most two rows, each added only when its text is
                                // non-null; with neither present the adapter gets an empty list
                                // and no empty-state layout is shown.
                                val about: ArrayList<About> = ArrayList()
                                t.data.text?.let { text ->
                                    about.add(About(getString(R.string.about_app), text))
                                }
                                t.data.privacy?.let { privacy ->
                                    about.add(About(getString(R.string.privacy), privacy))
                                }

                                // requireView cannot throw here because onNext returned early when
                                // view was null.
                                requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewAbout).layoutManager =
                                        LinearLayoutManager(context)
                                requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewAbout).adapter =
                                        AboutAdapter(about)
                            } else {
                                requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewAbout).visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.parentEmptyLayout).visibility = View.VISIBLE
                                requireView().findViewById<ConstraintLayout>(R.id.layoutEmptyState).visibility = View.VISIBLE
                            }
                        } else {
                            requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewAbout).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.parentEmptyLayout).visibility = View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(R.id.layoutEmptyState).visibility = View.VISIBLE
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Checked through the nullable view first, since requireView throws once
                        // the sheet's view is destroyed.
                        if (view?.findViewById<ShimmerRecyclerView>(R.id.recyclerViewAbout) != null) {
                            requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewAbout).hideShimmerAdapter()
                            requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewAbout).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.parentEmptyLayout).visibility = View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(R.id.layoutEmptyState).visibility = View.VISIBLE
                        }
                    }

                    // Under the Observable contract onComplete follows a successful onNext, so the
                    // shimmer is hidden after the real adapter is set.
                    override fun onComplete() {
                        if (view?.findViewById<ShimmerRecyclerView>(R.id.recyclerViewAbout) != null) {
                            requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewAbout).hideShimmerAdapter()
                        }
                    }
                })
    }

    override fun onStart() {
        super.onStart()
        // Set layout params dynamically here
        val d = dialog
        if (d != null) {
            val frameLayout = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            frameLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // Peek the bottom sheet at the measured height of its content
        view?.post {
            val parent = view?.parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
            bottomSheetBehavior.peekHeight = requireView().measuredHeight
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
