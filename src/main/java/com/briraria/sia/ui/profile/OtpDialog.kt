package com.briraria.sia.ui.profile

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.briraria.sia.R
import com.briraria.sia.api.ApiAuthentication
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.helper.PreferenceHelper.set
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.LoginResponse
import com.briraria.sia.model.User
import com.briraria.sia.ui.profile.feedback.ThanksDialog
import com.briraria.sia.utils.NetworkUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.HttpException
import java.util.HashMap

/**
 * Bottom sheet that takes the one-time code sent by verifymobile and completes the login with it:
 * sign-in when the verifymobile response marks the number as known, sign-up with the names
 * and e-mail otherwise. A successful login is stored the way the app reads it and ThanksDialog
 * greets the user; once this sheet closes after a login, the parent sheet given to newInstance is
 * closed too, and its own onDismiss refreshes the caller.
 */
class OtpDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * Set only by newInstance and shared by every instance, like the sibling sheets do.
         */
        lateinit var parentDialog: BottomSheetDialogFragment

        fun newInstance(parentDialog: BottomSheetDialogFragment): OtpDialog {
            this.parentDialog = parentDialog
            return OtpDialog()
        }
    }

    /**
     * True once the backend accepted the code and the login is stored. Only then does closing this
     * sheet close the parent; a cancelled code entry leaves the parent open for another try.
     */
    private var isLoggedIn = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val countryCode = arguments?.getString("country_code") ?: ""
        val phone = arguments?.getString(Intent.EXTRA_PHONE_NUMBER) ?: ""
        requireView().findViewById<TextView>(R.id.txtOtpDetail).text = getString(R.string.otp_detail, "+$countryCode $phone")
        requireView().findViewById<FrameLayout>(R.id.btnVerifyOtp).setOnClickListener { otpValidate() }
    }

    private fun otpValidate() {
        val otp = requireView().findViewById<EditText>(R.id.etOtp).text.toString().trim()
        // An empty code shows an error and sends nothing.
        if (otp.isEmpty()) {
            showError(getString(R.string.otp_error_empty))
        } else if (!NetworkUtils.isConnected(requireContext())) {
            showError(getString(R.string.check_connection))
        } else {
            requireView().findViewById<TextView>(R.id.txtOtpError).text = ""
            val verifyResponse = arguments?.getSerializable(Intent.EXTRA_TEXT) as LoginResponse?
            // A registered number comes back from verifymobile with code 1 (or its user document).
            val user: User? = verifyResponse?.doc
            if (user != null || verifyResponse?.code == 1) signIn(otp) else signUp(otp)
        }
    }

    private fun signIn(otp: String) {
        showLoader(true)
        val jsonObject = JSONObject()
        jsonObject.put("appname", "sharjah")
        jsonObject.put("code", arguments?.getString("country_code") ?: "")
        jsonObject.put("mobile", arguments?.getString(Intent.EXTRA_PHONE_NUMBER) ?: "")
        jsonObject.put("otp", otp)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        ApiManager.getClient(requireContext(), ApiAuthentication::class.java)
                .signIn(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LoginObserver())
    }

    private fun signUp(otp: String) {
        showLoader(true)
        val params = HashMap<String, String>()
        params["appname"] = "sharjah"
        params["code"] = arguments?.getString("country_code") ?: ""
        params["mobile"] = arguments?.getString(Intent.EXTRA_PHONE_NUMBER) ?: ""
        params["otp"] = otp
        params["first_name"] = arguments?.getString("firstName") ?: ""
        params["last_name"] = arguments?.getString("lastName") ?: ""
        params["email"] = arguments?.getString(Intent.EXTRA_EMAIL) ?: ""
        ApiManager.getClient(requireContext(), ApiAuthentication::class.java)
                .signUp(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LoginObserver())
    }

    /**
     * Same handling for both calls: a successful reply is stored and greeted, anything else shows
     * the error text under the code field.
     */
    inner class LoginObserver : DisposableObserver<LoginResponse>() {
        override fun onNext(response: LoginResponse) {
            // The sheet may have been closed while the request ran.
            if (view == null) return
            showLoader(false)
            if (response.success) {
                saveLogin(response)
                isLoggedIn = true
                val dialog = ThanksDialog.newInstance(this@OtpDialog, response.doc, arguments?.getString(Intent.EXTRA_EMAIL) ?: "")
                dialog.show(childFragmentManager, dialog.tag)
            } else {
                val message: String? = response.message
                showError(if (message.isNullOrEmpty()) getString(R.string.otp_error_wrong) else message)
            }
        }

        override fun onError(e: Throwable) {
            if (view == null) return
            showLoader(false)
            // A rejected request (4xx/5xx) is read as a wrong code; anything else as a failure.
            showError(if (e is HttpException) getString(R.string.otp_error_wrong) else getString(R.string.server_error))
        }

        override fun onComplete() {}
    }

    /**
     * Stores the login under the keys SharjahApp.checkToken/token, CommonUtils.getUser and the
     * profile header read.
     */
    private fun saveLogin(response: LoginResponse) {
        val prefs = PreferenceHelper.defaultPrefs(requireContext())
        prefs["is_login"] = true
        prefs["Login_token_detail"] = Gson().toJson(response)
        prefs["token"] = response.token
    }

    private fun showError(message: String) {
        requireView().findViewById<TextView>(R.id.txtOtpError).text = message
        requireView().findViewById<TextView>(R.id.txtOtpError).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorError))
    }

    private fun showLoader(isShow: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.btnVerifyOtp).isEnabled = !isShow
        requireView().findViewById<TextView>(R.id.txtVerifyOtp).visibility = if (isShow) View.GONE else View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBarOtp).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (isLoggedIn && parentDialog.isAdded) {
            parentDialog.dismiss()
        }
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
