/*
 * Shows a bottom sheet that asks the user to accept a share from another User, passed in the
 * fragment arguments. onViewCreated fills in the name and description texts and an avatar. The
 * avatar is a circular Glide picture when the user has one, otherwise initials. Accepting reads
 * the stored "is_login" flag. Without a login it opens SignUpDialog as a child and hands it this
 * fragment. With a login, isUserLogin starts tracking in the hosting LandingActivity and closes
 * the sheet. onStart sizes the sheet to its content.
 */
package com.briraria.sia.ui.flight

import android.content.Intent
import android.content.SharedPreferences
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
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.helper.PreferenceHelper.get
import com.briraria.sia.helper.PreferenceHelper.set
import com.briraria.sia.model.User
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.profile.SignUpDialog

class SharePermissionDialog : BottomSheetDialogFragment() {

    /**
     * Only setIsShown writes this flag; showing or dismissing the sheet does not change it.
     */
    var isShown: Boolean = false

    companion object {
        fun newInstance(
            landingActivity: LandingActivity,
            user: User
        ): SharePermissionDialog {
            // The sheet is shown by landingActivity; isUserLogin reaches the activity that hosts
            // it then, which after a rotation is the new one.
            val args = Bundle()
            val shareDialog = SharePermissionDialog()
            // The user is stored under a standard Intent key, so onViewCreated must read it back
            // with the same key.
            args.putSerializable(Intent.EXTRA_USER, user)
            shareDialog.arguments = args
            return shareDialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_share_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requires arguments set by newInstance; with no arguments the cast of null to User
        // throws.
        val shareUser: User = arguments?.getSerializable(Intent.EXTRA_USER) as User

        requireView().findViewById<TextView>(R.id.txtUser).text =
            getString(R.string.share_user_loc, shareUser.user_name)
        requireView().findViewById<TextView>(R.id.txtDetail).text = getString(
            R.string.share_desc, shareUser.user_name,
            shareUser.user_name.trim()
        )

        if (shareUser.user_name.isNotEmpty()) {
            when {
                // "Ana Maria Lee" splits into three parts, so the initials are "A" plus the first
                // letter of "Maria", giving "AM"; only the first two words are used.
                shareUser.user_name.trim().split(" ").size > 1 -> {
                    requireView().findViewById<TextView>(R.id.txtInitial).text =
                        shareUser.user_name.take(1) +
                                shareUser.user_name.trim().split(" ")[1].take(1)
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.txtInitial).text =
                        shareUser.user_name.take(1)
                }
            }
            // The image stays hidden until a picture URL is known, so the initials show by
            // default.
            requireView().findViewById<ImageView>(R.id.imgUser).visibility = View.INVISIBLE

            val pref: SharedPreferences = PreferenceHelper.defaultPrefs(context!!)
            if (shareUser.user_pic.isNotEmpty()) {
                // The sharing user's picture URL is saved under "profile_url" in the default
                // preferences before it is loaded.
                pref["profile_url"] = shareUser.user_pic
                GlideApp.with(context!!).load(shareUser.user_pic).circleCrop().into(
                    requireView().findViewById<ImageView>(R.id.imgUser)
                )
                requireView().findViewById<ImageView>(R.id.imgUser).visibility = View.VISIBLE
                // Once a picture is loading, the initials are hidden so the two views do not
                // overlap.
                requireView().findViewById<TextView>(R.id.txtInitial).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.imgUser).visibility = View.INVISIBLE
            }
        }

        requireView().findViewById<FrameLayout>(R.id.btnDecline).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<FrameLayout>(R.id.btnAcceptShare).setOnClickListener {
            val pref: SharedPreferences = PreferenceHelper.defaultPrefs(context!!)
            val isLogin: Boolean? = pref["is_login"]
            // The stored "is_login" value must read as non-null, or the !! throws.
            if (!isLogin!!) {
                // SignUpDialog gets this fragment and is shown in the child fragment manager, so
                // it lives and closes with this sheet.
                val signUpDialog = SignUpDialog.newInstance(this)
                signUpDialog.show(
                    childFragmentManager,
                    signUpDialog.tag
                )
            } else {
                isUserLogin()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            // The sheet container's height is set to wrap content so that it is only as tall as
            // the layout.
            it.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                .layoutParams
                .height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // Expand the sheet to the full content height and clear its background
        val sheetView = view
        // post runs after layout, so measuredHeight holds the real content height when it is used
        // as the peek height.
        sheetView?.post {
            val parent = sheetView.parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
            bottomSheetBehavior.peekHeight = sheetView.measuredHeight
            parent.setBackgroundColor(0x00000000)
        }
    }

    fun isUserLogin() {
        val pref: SharedPreferences = PreferenceHelper.defaultPrefs(context!!)
        val isLogin: Boolean? = pref["is_login"]
        // Tracking starts only for a logged-in user, but the sheet is dismissed in both cases.
        if (isLogin!!) {
            (requireActivity() as LandingActivity).startUserTrack()
        }
        dismiss()
    }

    fun setIsShown(isShown: Boolean) {
        this.isShown = isShown
    }
}
