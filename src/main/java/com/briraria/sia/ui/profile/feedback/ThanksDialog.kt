/*
 * Bottom sheet that thanks a user by greeting them, showing their picture or initials, and then
 * closing the sheet that launched it. The caller passes itself to newInstance, which keeps it in a
 * companion field and packs the user and email into arguments. onViewCreated reads these back,
 * fills in the greeting and avatar, and dismisses the stored sheet after four seconds or when the
 * done button is pressed. onStart sizes the sheet to fit its content. newInstance must run before
 * the view is built, and a recreated sheet restores the field from its parent.
 */
package com.briraria.sia.ui.profile.feedback

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.model.User
import com.briraria.sia.ui.profile.OtpDialog

class ThanksDialog : BottomSheetDialogFragment() {

    companion object {
        // Sheet that gets dismissed when this dialog is done
        lateinit var dialogFragment: BottomSheetDialogFragment
        /**
         * Stores the caller in a companion field shared by every instance. The caller shows this
         * sheet as its child, so a sheet the system recreates takes its parent fragment instead.
         */
        fun newInstance(parentDialog: BottomSheetDialogFragment, user: User?, email: String): ThanksDialog {
            dialogFragment = parentDialog
            val args = Bundle()
            args.putSerializable(Intent.EXTRA_USER, user)
            args.putString(Intent.EXTRA_EMAIL, email)
            val fragment = ThanksDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_thanks, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation, newInstance has not run for this instance, so the stored sheet is
        // replaced with the parent fragment. The cast throws if the parent is not a
        // BottomSheetDialogFragment.
        if (savedInstanceState != null) dialogFragment = parentFragment as BottomSheetDialogFragment
        // A null user sends control to the email-only branch below.
        val user= arguments?.getSerializable(Intent.EXTRA_USER) as User?
        val email= arguments?.getString(Intent.EXTRA_EMAIL)

        if (user!=null){
            requireView().findViewById<TextView>(R.id.txtThanks).text="${getString(R.string.thanks)}, ${user.first_name}"
            // When launched from OtpDialog, the thanks greeting set just above is overwritten with
            // a hello greeting and its own detail text.
            if (dialogFragment is OtpDialog){
                requireView().findViewById<TextView>(R.id.txtThanks).text="${getString(R.string.hello)}${user.first_name}"
                requireView().findViewById<TextView>(R.id.txtDetail).setText(R.string.thanks_detail)

            }
            // Initials are built from the first letter of each name, so "Ann" and "Lee" give "AL",
            // and an empty last name gives just "A". With an empty first name, none of the avatar
            // code runs and the views keep their layout defaults.
            if (user.first_name.isNotEmpty()){
                if (user.last_name.isNotEmpty()){
                    requireView().findViewById<TextView>(R.id.txtInitial).text = "${user.first_name.take(1)}${user.last_name.take(1)}"
                }
                else{
                    requireView().findViewById<TextView>(R.id.txtInitial).text = user.first_name.take(1)
                }
                val sharedPref = PreferenceHelper.defaultPrefs(requireContext())
                // A stored profile_url, when present, is loaded in place of user.profile_pic in
                // both branches below.
                val profilePic = sharedPref.getString("profile_url", null)
                if (user.profile_pic.isNotEmpty()){
                    if (profilePic!=null){
                        GlideApp.with(requireContext()).load(profilePic).circleCrop().into(requireView().findViewById<ImageView>(R.id.imgUser))
                    }
                    else{
                        GlideApp.with(requireContext()).load(user.profile_pic).circleCrop().into(requireView().findViewById<ImageView>(R.id.imgUser))
                    }

                    requireView().findViewById<ImageView>(R.id.imgUser).visibility=View.VISIBLE
                    // INVISIBLE rather than GONE, so the hidden initials still keep their space
                    // under the image.
                    requireView().findViewById<TextView>(R.id.txtInitial).visibility=View.INVISIBLE

                }
                else{
                    // Without a user picture, the stored URL is still loaded, but the image's
                    // visibility is left as the layout sets it.
                    if (profilePic!=null){
                        GlideApp.with(requireContext()).load(profilePic).circleCrop().into(requireView().findViewById<ImageView>(R.id.imgUser))
                    }
                    else{
                        requireView().findViewById<ImageView>(R.id.imgUser).visibility=View.INVISIBLE
                    }
                }
            }

        }
        else{
            // take(1) gives the first character of the email. A null email leaves the text null.
            requireView().findViewById<TextView>(R.id.txtInitial).text = email?.take(1)
            requireView().findViewById<ImageView>(R.id.imgUser).visibility=View.INVISIBLE
        }

        // postDelayed on the progress bar runs the dismiss on the main thread 4000 ms later. It
        // closes the stored sheet, not this one.
        requireView().findViewById<ProgressBar>(R.id.progressBarLoader).postDelayed({
            dialogFragment.dismiss()
        }, 4000)
        requireView().findViewById<LinearLayout>(R.id.btnDone).setOnClickListener {
            dialogFragment.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Setting the Material sheet frame's height to WRAP_CONTENT lets the sheet shrink to its
        // content instead of filling the screen.
        this.dialog?.let { it.findViewById<FrameLayout>(R.id.design_bottom_sheet).layoutParams.height = WRAP_CONTENT }
        // Show the whole sheet at once on a transparent background
        view?.let { view ->
            view.post {
                // Deferred with post so that layout has run and measuredHeight is set. The casts
                // expect the view to sit directly in the sheet frame held by a CoordinatorLayout.
                val parent = view.parent as View
                val params = parent.layoutParams as CoordinatorLayout.LayoutParams
                val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
                bottomSheetBehavior.peekHeight = view.measuredHeight
                parent.setBackgroundColor(Color.TRANSPARENT) }
        }
    }
}
