/*
 * Bottom sheet that loads FAQ entries from the API and lists them with FaqAdapter. onViewCreated
 * sets up the list with a shimmer placeholder. It then either calls fetchFaq when the device is
 * connected, or shows the offline layout and hides the list. fetchFaq runs the request on an IO
 * thread and handles results on the main thread, installing the adapter on success and removing
 * the shimmer on error or completion. onStart sizes the sheet so it opens at the full height of
 * its content.
 */
package com.briraria.sia.ui.profile.faq

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.R
import com.briraria.sia.api.ApiContent
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.Faq
import com.briraria.sia.model.ShjResponse
import com.briraria.sia.utils.NetworkUtils
import com.tabassum.shimmerRecyclerView.ShimmerRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class FaqDialog : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.faq_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager is set before the shimmer adapter so the placeholder rows can be laid
        // out.
        requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewFaq).layoutManager =
            LinearLayoutManager(
                context
            )
        requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewFaq).showShimmerAdapter()

        // The connectivity check runs only once, when the view is created; going back online does
        // not start a fetch.
        if (NetworkUtils.isConnected(requireContext())) {
            fetchFaq()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.internetLayout).visibility =
                View.VISIBLE
            requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewFaq).visibility =
                View.GONE
        }
    }

    private fun fetchFaq() {
        // Request parameters: the app name and a token read from string resources.
        val map = HashMap<String, String>()
        map["appname"] = "sharjah"
        map["token"] = getString(R.string.app_token)
        ApiManager.getClient(requireContext(), ApiContent::class.java).fetchFaq(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<ShjResponse<Faq>>() {
                override fun onNext(t: ShjResponse<Faq>) {
                    // When success is false, no adapter is installed, and onComplete then removes
                    // the shimmer, leaving the list empty.
                    if (t.success) {
                        // The view can be gone if the response arrives after the sheet was
                        // dismissed; requireView would throw without this check.
                        if (view?.findViewById<ShimmerRecyclerView>(R.id.recyclerViewFaq) != null)
                            requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewFaq).adapter =
                                FaqAdapter(this@FaqDialog, t.data)

                    }

                }

                override fun onError(e: Throwable) {
                    // Errors are not shown to the user; the shimmer is removed and the list stays
                    // empty.
                    if (view?.findViewById<ShimmerRecyclerView>(R.id.recyclerViewFaq) != null)
                        requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewFaq)
                            .hideShimmerAdapter()
                }

                // Reached after onNext, so on success the real adapter is already in place when
                // the shimmer is hidden.
                override fun onComplete() {
                    if (view?.findViewById<ShimmerRecyclerView>(R.id.recyclerViewFaq) != null)
                        requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewFaq)
                            .hideShimmerAdapter()
                }
            })
    }


    override fun onStart() {
        super.onStart()
        // Making the sheet container wrap its content stops it from filling the screen.
        dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.layoutParams?.height =
            ViewGroup.LayoutParams.WRAP_CONTENT
        view?.let { view ->
            // Once laid out, peek at the full content height and clear the sheet background
            view.post {
                // The casts assume the fragment view sits directly inside the sheet container,
                // whose CoordinatorLayout params hold a BottomSheetBehavior; any other layout
                // would throw here.
                val parent = view.parent as View
                val params = parent.layoutParams as CoordinatorLayout.LayoutParams
                val bottomSheetBehavior = params.behavior as BottomSheetBehavior<View>
                // A content height of 900 px gives a peek height of 900 px, so the collapsed sheet
                // already shows everything.
                bottomSheetBehavior.peekHeight = view.measuredHeight
                parent.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }
}
