package com.briraria.sia.ui.profile.language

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

/**
 * Bottom sheet listing the app languages. LanguageAdapter stores the chosen one and relaunches
 * LandingActivity from this fragment.
 */
class LanguageDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LanguageAdapter maps positions to en, ar, hi, ru, so the names keep that order.
        val languages = arrayListOf(
                getString(R.string.lang_english),
                getString(R.string.lang_arabic),
                getString(R.string.lang_hindi),
                getString(R.string.lang_russian)
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLanguage).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLanguage).adapter = LanguageAdapter(this, languages)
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
