/*
 * Shows a bottom sheet that lists either news or tourism feeds fetched from the network. The
 * arguments supply a title and a status. When the view is created, it shows a shimmer placeholder.
 * If the device is online, it requests news when status is 1 and tourism otherwise; when offline,
 * it shows a no-connection layout instead. Both requests run on the io scheduler and deliver
 * results on the main thread. A successful, non-empty result replaces the shimmer with a
 * NewsAdapter, and a failed request only hides the shimmer. onStart makes the sheet wrap its
 * content and sets the peek height to the view's full measured height.
 */
package com.briraria.sia.ui.profile.news

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.R
import com.briraria.sia.api.ApiNews
import com.briraria.sia.api.ApiTourism
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.Feeds
import com.briraria.sia.utils.NetworkUtils
import com.tabassum.shimmerRecyclerView.ShimmerRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

private const val ARG_TITLE = "title"
private const val ARG_STATUS = "status"

/**
 * A simple [Fragment] subclass.
 * Use the [NewsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class NewsFragment : BottomSheetDialogFragment() {
    private var title: String? = null
    /**
     * With no arguments, status stays 2, so tourism is loaded. With arguments that lack the status
     * key, getInt returns 1, so news is loaded.
     */
    private var status: Int = 2


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString(ARG_TITLE)
            status = it.getInt(ARG_STATUS,1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.txtTitle).text=title

        requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewNews).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewNews).showShimmerAdapter()
        // Connectivity is checked only once, when the view is created.
        if (NetworkUtils.isConnected(context!!)) {
            if(status==1){
                loadNews(getString(R.string.app_token))

            }else{
                loadTourism(getString(R.string.app_token))
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.internetLayout).visibility = View.VISIBLE
            requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewNews).visibility = View.GONE
        }


    }

    private fun loadNews(token:String) {

        val service = ApiManager.getClient(context!!, ApiNews::class.java)
        // Both loaders send the same two fields: a fixed app name and the token read from string
        // resources.
        val fields: MutableMap<String, String> = HashMap()
        fields["appname"] = "sharjah"
        fields["token"] = token
        service.fetchNewsFeed(fields)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.success) {

                    showData(result.data)
                }
            }, {
                hideShimmer()
            })
    }
    private fun loadTourism(token:String) {
        val service = ApiManager.getClient(context!!,ApiTourism::class.java)
        val fields: MutableMap<String, String> =
            HashMap()
        fields["appname"] = "sharjah"
        fields["token"] = token

        service.fetchTourism(fields)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.success) {
                    showData(result.data)
                }
            }
            ) { e: Throwable? ->
                Log.e(
                    "TAG",
                    "feed error"
                )
                // As for news, a failed request removes the shimmer, leaving an empty list.
                hideShimmer()
            }
    }

    /**
     * The result can arrive after the fragment has detached. Context is then null and requireView
     * would throw, so nothing is done.
     */
    private fun hideShimmer(){
        if(context!=null)
            requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewNews).hideShimmerAdapter()
    }
    private fun showData(data: List<Feeds>){
        // An empty list returns early and leaves the shimmer in place rather than showing an empty
        // list.
        if(data.isEmpty()||context==null)return
        requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewNews).hideShimmerAdapter()
        // Passing this fragment lets row taps open their dialog through this fragment's parent
        // fragment manager.
        requireView().findViewById<ShimmerRecyclerView>(R.id.recyclerViewNews).adapter = NewsAdapter(this,data as ArrayList<Feeds>)
    }


    override fun onStart() {
        super.onStart()

        val dialog = dialog
        if (dialog != null) {
            // design_bottom_sheet is the Material container that holds the content. Setting
            // WRAP_CONTENT makes the sheet only as tall as its content.
            val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val layoutParams = bottomSheet.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        val view = view
        if (view != null) {
            // The post defers the work until after layout, so measuredHeight is known. With the
            // peek height set to that height, the collapsed sheet shows the whole content. The
            // transparent parent lets only the fragment's own layout background show.
            view.post(Runnable {
                val parent = view.parent as View
                val params = parent.layoutParams as CoordinatorLayout.LayoutParams
                val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
                bottomSheetBehavior.peekHeight = view.measuredHeight
                parent.setBackgroundColor(Color.TRANSPARENT)
            })
        }

    }


    companion object {
        @JvmStatic
        fun newInstance(title: String, status:Int) =
            NewsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putInt(ARG_STATUS,status)
                }
            }
    }
}
