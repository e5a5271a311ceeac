/*
 * Shows baggage restrictions fetched from the API in a bottom sheet, with a search box that
 * filters them. onViewCreated sets the title from the arguments and shows a shimmer placeholder.
 * If the device is online it requests the list; a successful, non-empty response fills prohList
 * and creates the adapter. Each text change goes through searchText into a PublishSubject, which
 * is debounced and deduplicated, filtered by search, and delivered to the adapter on the main
 * thread. Searches before the data arrives find no adapter and change nothing. onStart sizes the
 * sheet so that it opens at its full measured height.
 */
package com.briraria.sia.ui.profile.prohibited

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraria.sia.R
import com.briraria.sia.api.ApiContent
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.BaggageRestriction
import com.briraria.sia.model.PoiMultilingual
import com.briraria.sia.model.ShjResponse
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.utils.NetworkUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.dialog_prohabibited.*

import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class ProhibitedDialog : BottomSheetDialogFragment() {

    /**
     * A PublishSubject does not replay, so only queries sent after configureSearch subscribes
     * reach the pipeline.
     */
    private val searchPublishSubject = PublishSubject.create<String>()

    /**
     * This is assigned only in onNext of a successful, non-empty response, so every other use
     * first checks isInitialized.
     */
    lateinit var prohibitedAdapter: ProhibitedAdapter

    /**
     * Holds the full, unfiltered list. search filters it, and blank input restores it to the
     * adapter.
     */
    private var prohList: List<BaggageRestriction>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(
            R.layout.dialog_prohabibited, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        txtFaqTitle.text = arguments?.getString(Intent.EXTRA_TEXT)
        txtFaqTitle.isAllCaps = false

        recyclerViewFaq.layoutManager = LinearLayoutManager(context)

        recyclerViewFaq.showShimmerAdapter()
        // Offline, the list is hidden and no request is made, so the shimmer adapter set above is
        // never replaced.
        if (!NetworkUtils.isConnected(context!!)) {
            internetLayout.visibility = View.VISIBLE
            recyclerViewFaq.visibility = View.GONE
        } else {
            reqBaggageRestriction(getString(R.string.app_token))
        }

        searchInputListener()
        configureSearch()

        // This runs on every layout pass. For example, a 2000 px root with a 1200 px visible frame
        // gives 800, which widens the search field.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            val heightDiff = view.rootView.height - (r.bottom - r.top)
            if (heightDiff > 400) { // if more than 400 pixels, it's probably a keyboard...

                searchWeight(1.0f)
            } else {
                searchWeight(0.0f)
            }
        }

        // Clearing the text triggers afterTextChanged with blank input, which restores the full
        // list at once.
        imgCancel.setOnClickListener {
            etSearch.setText("")
            CommonUtils.hideKeyboard(context!!, etSearch)
        }

    }

    private fun reqBaggageRestriction(token: String) {
        val map = HashMap<String, String>()
        map["appname"] = "sharjah"
        map["token"] = token

        // Results arrive on the main thread but may come after the view is gone, so each callback
        // checks recyclerViewFaq for null.
        ApiManager.getClient(context!!, ApiContent::class.java).baggageRestriction(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<ShjResponse<BaggageRestriction>>() {
                // The shimmer is hidden on completion or on error. A failed or empty response
                // leaves the list without an adapter.
                override fun onComplete() {
                    if (recyclerViewFaq != null) {
                        recyclerViewFaq.hideShimmerAdapter()
                    }
                }

                override fun onNext(r: ShjResponse<BaggageRestriction>) {
                    if (r.success) {
                        if (!r.data.isEmpty()) {
                            // The list is kept for search even when the view is gone and no
                            // adapter is made.
                            prohList = r.data.toList()

                            if (recyclerViewFaq != null) {

                                prohibitedAdapter = ProhibitedAdapter(
                                    this@ProhibitedDialog,
                                    r.data
                                )
                                recyclerViewFaq.adapter = prohibitedAdapter
                            }

                        }
                    }
                }

                override fun onError(e: Throwable) {
                    if (recyclerViewFaq != null) {
                        recyclerViewFaq.hideShimmerAdapter()
                    }
                }
            })

    }

    /**
     * Weight 1 is always applied, but weight 0 only while the field is empty. For example, with
     * "gun" typed and the keyboard closed, searchLength is 3, neither branch runs, and the field
     * stays expanded.
     */
    private fun searchWeight(weight: Float) {
        if ((etSearch.layoutParams as LinearLayout.LayoutParams).weight == weight) return // else each layout asks for another
        val params =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                weight
            )

        val searchLength = etSearch.text.toString().length
        if (searchLength == 0 && weight == 0.0f) {
            etSearch.layoutParams = params
        } else if (weight == 1.0f) {
            etSearch.layoutParams = params
        }
    }

    private fun searchInputListener() {
        etSearch.addTextChangedListener(object : TextWatcher {
            // Blank input restores the full list at once, skipping the debounce. Before data
            // loads, there is no adapter and nothing happens. The blank query still goes to the
            // search, so typing the previous query again is not dropped as a repeat.
            override fun afterTextChanged(s: Editable) {
                // Non-blank text goes to the search untrimmed; search trims it before matching.
                if (s.toString().trim().isNotEmpty()) {
                    searchText(s.toString())
                } else {
                    searchText("")

                    if (::prohibitedAdapter.isInitialized) prohList?.let {
                        prohibitedAdapter.updateList(ArrayList(it))
                    }

                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int,
            ) {

            }

            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int,
            ) {
                // This checks the raw length, so text of only spaces still counts as input here,
                // even though afterTextChanged treats it as blank.
                if (s.isNotEmpty()) {
                    // compoundDrawableTintList needs API 23, so older devices keep the default
                    // icon tint.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        etSearch.compoundDrawableTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context!!, R.color.colorBloody
                            )
                        )
                    }
                    imgCancel.visibility = View.VISIBLE
                    layoutSearch.setBackgroundResource(R.drawable.edit_txt_pressed)
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        etSearch.compoundDrawableTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context!!, R.color.colorCoolGrey
                            )
                        )
                    }

                    layoutSearch.setBackgroundResource(R.drawable.edit_txt_default)

                    imgCancel.visibility = View.GONE
                    searchWeight(0.0f)
                }
            }
        })
    }

    /**
     * The Gson type for parsing each item's text as JSON into PoiMultilingual, built once and
     * reused by every search.
     */
    private val type = object : TypeToken<PoiMultilingual>() {}.type

    private fun configureSearch() {
        // debounce emits only the last query after a 300 ms pause, and distinctUntilChanged drops
        // a query equal to the one before it. The results are then observed on the main thread.
        searchPublishSubject
            .debounce(300, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .map { search(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                // An empty result is ignored. search returns an empty list only when no data has
                // loaded.
                if (it.isNotEmpty()) {
                    if (::prohibitedAdapter.isInitialized) {
                        prohibitedAdapter.updateList(ArrayList(it))
                    }
                }

            }

    }

    /**
     * An empty query returns the full list. Otherwise the result holds the items whose English
     * title contains the query. If none match, the full list comes back instead, so "xyz" shows
     * every item.
     */
    private fun search(query: String): List<BaggageRestriction> {
        var list: List<BaggageRestriction>? = null

        if (query.isEmpty()) {
            prohList?.let {
                return it
            }
        }

        // The trimmed, lowercased query is quoted as literal text and wrapped in ".*", so "knif"
        // matches any title containing "knif". It is compiled once per query, not once per item.
        val filterPattern = ".*" + Pattern.quote(query.trim().lowercase(Locale.getDefault())) + ".*"
        val p = Pattern.compile(filterPattern)
        prohList?.let { it ->
            list = it.filter { item ->

                val multiString = Gson().fromJson<PoiMultilingual>(
                    item.text.toString(), type
                )
                if (multiString != null) {
                    if (multiString.ar != null) {
                        multiString.ar?.title = multiString.en?.title
                    }
                }

                // A missing entry or title is matched as empty text.
                val ar = p.matcher(multiString?.ar?.title?.lowercase(Locale.getDefault()) ?: "").matches()
                val en = p.matcher(multiString?.en?.title?.lowercase(Locale.getDefault()) ?: "").matches()

                en
            }

        }

        // With no data loaded, prohList becomes an empty list, so the fallback below also returns
        // an empty list.
        if (prohList == null) {
            prohList = ArrayList<BaggageRestriction>()
        }
        if (list == null) {
            list = ArrayList<BaggageRestriction>()
        }
        // Falls back to the full list when nothing matched.
        if (list!!.isEmpty()) {
            list = prohList
        }

        return list!!
    }

    /**
     * Sends a query into the subject; the debounce and filtering happen in configureSearch.
     */
    fun searchText(query: String) {
        searchPublishSubject.onNext(query)
    }

    override fun onStart() {
        super.onStart()
        // Makes the sheet container wrap its content rather than keep its default height.
        if (dialog != null) {
            dialog!!.findViewById<FrameLayout>(R.id.design_bottom_sheet).layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // Posted so it runs after layout, when the parent in the CoordinatorLayout and the
        // measured height exist. Setting the peek height to that height makes the sheet open
        // fully.
        view?.post {
            // wait for the view to layout and then find bottom sheet with container id
            val parent = view?.parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = (params.behavior) as BottomSheetBehavior<*>

            // set content height
            bottomSheetBehavior.peekHeight = view?.measuredHeight!!

            // set background of bottom sheet
            parent.setBackgroundColor(Color.TRANSPARENT)
        }

    }

    companion object {
        /**
         * The title is stored under Intent.EXTRA_TEXT, the key onViewCreated reads back into
         * txtFaqTitle.
         */
        fun newInstance(title: String): ProhibitedDialog {
            val dialogFragment = ProhibitedDialog()
            val args = Bundle()
            args.putString(Intent.EXTRA_TEXT, title)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

}
