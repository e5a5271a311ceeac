/*
 * Bottom sheet showing one news feed item: its image, plus its title and description in the app's
 * current language. newInstance stores the Feeds parcelable under Intent.EXTRA_TEXT, and onCreate
 * reads it back. onViewCreated loads the image with Glide and picks the localized texts. onStart
 * makes the sheet wrap its content, then, after layout, sets the peek height to the content's
 * measured height, so the collapsed sheet shows all of it.
 */
package com.briraria.sia.ui.profile.news

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Feeds

class DetailDialogFragment : BottomSheetDialogFragment() {
    /**
     * Stays null when there are no arguments. Every read uses safe calls, so a missing feed leaves
     * the texts empty instead of throwing.
     */
    private var feeds: Feeds? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            feeds = it.getParcelable(Intent.EXTRA_TEXT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_detail_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        GlideApp.with(requireContext()).load(feeds?.image_url).centerInside().into(requireView().findViewById<ImageView>(R.id.imgNews))
        // English is set first. The block below replaces each text with its localized value when
        // one exists.
        requireView().findViewById<TextView>(R.id.dialogTxtTitle).setText(feeds?.multilingual_name?.en)
        requireView().findViewById<TextView>(R.id.dialogTxtDesc).setText(feeds?.multilingual_desc?.en)

        val language = LocaleManager.getLanguage(requireContext())
        // Language codes "hi", "ru" and "ar" pick the matching fields. Any other code falls to
        // English.
        val (name, description) = when (language) {
            "hi" -> {
                feeds?.multilingual_name?.hi to feeds?.multilingual_desc?.hi
            }
            "ru" -> {
                feeds?.multilingual_name?.ru to feeds?.multilingual_desc?.ru
            }
            "ar" -> {
                feeds?.multilingual_name?.ar to feeds?.multilingual_desc?.ar
            }
            else -> {
                feeds?.multilingual_name?.en to feeds?.multilingual_desc?.en
            }
        }

        // Title and description fall back separately. For example, with language "ru", a null
        // name.ru and a set desc.ru, the title shows English and the description Russian.
        if (name != null) {
            requireView().findViewById<TextView>(R.id.dialogTxtTitle).setText(name)
        } else {
            requireView().findViewById<TextView>(R.id.dialogTxtTitle).setText(feeds?.multilingual_name?.en)
        }

        if (description != null) {
            requireView().findViewById<TextView>(R.id.dialogTxtDesc).setText(description)
        } else {
            requireView().findViewById<TextView>(R.id.dialogTxtDesc).setText(feeds?.multilingual_desc?.en)
        }

    }

    override fun onStart() {
        super.onStart()

        dialog?.let {
            // design_bottom_sheet is the Material container that holds the content. Setting
            // WRAP_CONTENT keeps the sheet as tall as its content.
            val params = it.findViewById<FrameLayout>(R.id.design_bottom_sheet).layoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        view?.let { contentView ->
            contentView.post {
                // The casts assume the content's parent sits in a CoordinatorLayout with a
                // BottomSheetBehavior. Any other parent throws ClassCastException.
                val parent = contentView.parent as View
                val params = parent.layoutParams as CoordinatorLayout.LayoutParams
                val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
                bottomSheetBehavior.peekHeight = contentView.measuredHeight
                // Clears the container's background, leaving only the layout's own background
                // visible.
                parent.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance( feed: Feeds) =
            DetailDialogFragment().apply {
                // Fragment arguments survive recreation, so onCreate gets the same feed back after
                // a configuration change.
                arguments = Bundle().apply {
                    putParcelable(Intent.EXTRA_TEXT,feed)
                }
            }
    }
}
