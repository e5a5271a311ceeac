/*
 * Shows a bottom sheet that asks for either the location or the calendar permission, with the kind
 * passed in the arguments as an Int under Intent.EXTRA_TEXT. A type of 1 switches the title, icon
 * and texts to the calendar ones. Any other value, including a missing argument read as 0, keeps
 * the location layout and tints its icon. The grant button hands the same type to the host
 * LandingActivity's requestPermission without closing the sheet, while the later button only
 * dismisses it. onStart sizes the sheet to its content and opens it to its measured height.
 */
package com.briraria.sia.ui.permission

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.R
import com.briraria.sia.ui.LandingActivity

class LocationPermissionDialog : BottomSheetDialogFragment() {
    /**
     * The activity showing the sheet, read when needed so a recreated sheet asks the current one.
     */
    private val landingActivity: LandingActivity get() = activity as LandingActivity

    companion object {
        // The sheet is shown in landingActivity's fragment managers, so it is the sheet's activity.
        fun newInstance(
            landingActivity: LandingActivity,
            type: Int
        ): LocationPermissionDialog {
            // Keeping the kind in arguments lets it survive recreation of the fragment.
            val fragment = LocationPermissionDialog()
            val args = Bundle()
            args.putInt(Intent.EXTRA_TEXT, type)
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_location_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null only if no arguments were set; a null type is not 1, so the location layout is
        // shown.
        val type = arguments?.getInt(Intent.EXTRA_TEXT, 0)
        if (type == 1) {
            requireView().findViewById<TextView>(R.id.txtLocation)
                .text = getString(R.string.calendar_title)
            requireView().findViewById<ImageView>(R.id.imgNavigation)
                .setImageResource(R.drawable.ic_calendar)
            requireView().findViewById<TextView>(R.id.txtLoc)
                .text = getString(R.string.calender_desc)
            // Html.fromHtml renders the markup inside the string resource, so the detail text can
            // carry styling.
            requireView().findViewById<TextView>(R.id.txtDetail)
                .text = Html.fromHtml(getString(R.string.calender_permission))
        } else {
            // Only the location icon is tinted, and the calendar drawable keeps its own colours.
            val imgNavigation = requireView().findViewById<ImageView>(R.id.imgNavigation)
            imgNavigation.imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorBloody
                    )
                )
            requireView().findViewById<TextView>(R.id.txtDetail)
                .text = Html.fromHtml(getString(R.string.loc_permission_detail))
        }

        requireView().findViewById<FrameLayout>(R.id.btnLater).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<FrameLayout>(R.id.btnGrandAccess).setOnClickListener {
            // The sheet stays open after this call.
            landingActivity.requestPermission(type)
        }

    }

    override fun onStart() {
        super.onStart()

        dialog?.let {
            val sheetContainer =
                it.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            // Sizes the sheet to its content.
            sheetContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        view?.let { view ->
            view.post {
                val parent = view.parent as View
                val layoutParams = parent.layoutParams as CoordinatorLayout.LayoutParams
                val bottomSheetBehavior = layoutParams.behavior as BottomSheetBehavior<View?>
                // A peek height equal to the content height shows the whole sheet at once.
                bottomSheetBehavior.peekHeight = view.measuredHeight

                // A transparent container lets only the inflated layout's own background show.
                parent.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }
}
