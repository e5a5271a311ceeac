package com.briraria.sia.ui.profile.more

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.R
import com.briraria.sia.model.ContentModel

/**
 * Bottom sheet with the "More" rows. MoreAdapter opens each row's sheet on this fragment's
 * childFragmentManager; the boarding-pass scanner receives its scan result in its own
 * onActivityResult, so nothing is forwarded from here.
 */
class MoreDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // MoreAdapter acts by position, so the rows keep its order: scanner, prohibited items,
        // feedback link, feedback form, COVID, about.
        val contentList = arrayListOf(
                ContentModel(R.drawable.ticket, getString(R.string.more_scan_boarding_pass)),
                ContentModel(R.drawable.ic_alert_triangle, getString(R.string.prohibited)),
                ContentModel(R.drawable.ic_heart, getString(R.string.more_customer_feedback)),
                ContentModel(R.drawable.ic_mail, getString(R.string.more_feedback)),
                ContentModel(R.drawable.ic_medical, getString(R.string.covid_pcr_test)),
                ContentModel(R.drawable.ic_info_2, getString(R.string.more_about))
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMore).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMore).adapter = MoreAdapter(this, contentList)
    }

    override fun onStart() {
        super.onStart()
        // The sheet container wraps its content instead of using its default height.
        dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val view = view
        // Posted so measuredHeight is known; peeking at the full height opens the whole sheet.
        view?.post {
            val parent = view.parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
            bottomSheetBehavior.peekHeight = view.measuredHeight
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
