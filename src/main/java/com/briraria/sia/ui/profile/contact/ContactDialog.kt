/*
 * Shows a list of contacts loaded from the API in a bottom sheet. When the view is created, it
 * checks connectivity. Offline, it shows the no-internet layout and hides the list. Online, it
 * calls fetchContact. fetchContact sends the app name and token, receives the result on the main
 * thread, and either sets a ContactAdapter or shows the empty-state layouts. Either way, the
 * shimmer placeholder is stopped when the stream errors or completes. onStart sizes the sheet to
 * its content the same way the booking sheet does, but sets no drag callback.
 */
package com.briraria.sia.ui.profile.contact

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
import com.briraria.sia.SharjahApp
import com.briraria.sia.api.ApiContent
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.Contact
import com.briraria.sia.model.ShjResponse
import com.briraria.sia.utils.NetworkUtils
import com.tabassum.shimmerRecyclerView.ShimmerRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class ContactDialog : BottomSheetDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_contact_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The layout manager is set first so the list can lay out as soon as onNext assigns an
        // adapter.
        requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewContact).layoutManager = LinearLayoutManager(requireContext())
        // When offline, no request is made, and nothing here retries later.
        if (NetworkUtils.isConnected(requireContext()))
        fetchContact() else {
            requireView().findViewById<ConstraintLayout>(R.id.internetLayout).visibility = View.VISIBLE
            requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewContact).visibility = View.GONE
        }
    }

  private fun fetchContact(){
      // Expects the host activity's application to be SharjahApp, which supplies the token sent
      // with the request.
      val application = activity?.application as SharjahApp
      val map = HashMap<String, String>()
      map["appname"] = "sharjah"
      map["token"] = application.token()
      // subscribeOn(io) runs the network call off the main thread. observeOn(mainThread) lets the
      // callbacks touch views. The subscription is not stored, so it keeps running after the sheet
      // closes. Each callback therefore checks that the view still exists first.
      ApiManager.getClient(requireContext(), ApiContent::class.java).fetchContact(map)
          .subscribeOn(Schedulers.io()).
          observeOn(AndroidSchedulers.mainThread()).
          subscribe(object : DisposableObserver<ShjResponse<Contact>>(){
              override fun onNext(t: ShjResponse<Contact>) {
                  // If the view is gone, nothing is touched. If the response is unsuccessful, the
                  // list is left as is and the shimmer stays until onComplete hides it.
                  if (t.success && view?.findViewById<ShimmerRecyclerView>(R.id.recyclerViewContact) != null){
                          // A non-empty result becomes the adapter. An empty result hides the list
                          // and shows both empty-state layouts.
                          if (t.data.isNotEmpty()) requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewContact).adapter = ContactAdapter(t.data) else {
                              requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewContact).visibility = View.GONE
                              requireView().findViewById<LinearLayout>(R.id.parentEmptyLayout).visibility = View.VISIBLE
                              requireView().findViewById<ConstraintLayout>(R.id.layoutEmptyState).visibility = View.VISIBLE
                          }
                  }
              }

              // An error only stops the shimmer. No error or empty layout is shown.
              override fun onError(e: Throwable) {
                  if (view?.findViewById<ShimmerRecyclerView>(R.id.recyclerViewContact) != null) requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewContact).hideShimmerAdapter()
              }

              override fun onComplete() {
                  if (view?.findViewById<ShimmerRecyclerView>(R.id.recyclerViewContact) != null)
                  requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewContact).hideShimmerAdapter()
              }

          })
  }

    /**
     * No state callback is attached here, so the behavior's own drag handling applies.
     */
    override fun onStart() {
        super.onStart()

        //The following code gives you dialog with desired height with expanded state and draggble.
        dialog?.apply {
            findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet).layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
        }
        view?.post { // view => what ever view you use in the layout xml This includes layout or the root view of the xml
            val parent = view?.parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = params.behavior as BottomSheetBehavior<*>
            // Uses the measured height as the peek height, so the collapsed sheet shows the whole
            // content.
            behavior.peekHeight = view!!.measuredHeight
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }

}
