/*
 * Shows a bottom sheet that offers sign-in by phone number, Google or Facebook, and routes each
 * path into a follow-up dialog shown as a child of this sheet. The phone path enables Continue
 * once the number is long enough, validates it again, and posts it on an IO thread with RxJava. It
 * then either dismisses the sheet or opens OtpDialog with the server response. The Google and
 * Facebook paths both return through onActivityResult and end in VerifyNumberDialog. Closing this
 * sheet also closes the shared parent sheet, unless the sign-up button set isDismiss first.
 */
package com.briraria.sia.ui.profile

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.hbb20.CountryCodePicker
import com.briraria.sia.R
import com.briraria.sia.api.ApiAuthentication
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.LoginResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class SignInDialog : BottomSheetDialogFragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The parent sheet is stored statically by newInstance before this dialog is built, and taken
     * from the parent fragment when the system recreates the dialog. It is shared by every
     * instance, so the most recent call decides which sheet onDismiss closes.
     */
    companion object {
        /**
         * In this class, only newInstance and the restore branch of onViewCreated write this
         * field. It must hold a value before onDismiss runs.
         */
        lateinit var signInDialog: BottomSheetDialogFragment
        fun newInstance(signInDialog: BottomSheetDialogFragment): SignInDialog {
            this.signInDialog = signInDialog
            return SignInDialog()
        }
    }

    /**
     * Used both to start Google sign-in and to recognize its result in onActivityResult, after
     * every result has first been passed to callbackManager.
     */
    private var RC_SIGN_IN: Int = 0

    /**
     * Null until rebuildGoogleApiClient runs in onCreateView. signIn force-unwraps it, so it
     * depends on that order.
     */
    protected var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Created in onCreateView and used by onActivityResult, which forwards every activity result
     * to it.
     */
    lateinit var callbackManager: CallbackManager
    /**
     * Set only by appSignUp. When true, onDismiss leaves the parent sheet open; otherwise closing
     * this sheet closes the parent as well.
     */
    var isDismiss = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.bottom_singin_dialog, container, false)

        // Runs here rather than in a constructor because it needs an attached context for
        // getClient and getString.
        rebuildGoogleApiClient()

        callbackManager = CallbackManager.Factory.create()
        // Registers on the LoginManager singleton against the callbackManager just created, so the
        // Facebook result delivered to onActivityResult reaches this callback.
        LoginManager.getInstance()
                .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        val token = loginResult.accessToken
                        // The callback ignores its json argument and passes response.jsonObject to
                        // VerifyNumberDialog, shown in this sheet's child fragment manager.
                        val request = GraphRequest.newMeRequest(token) { json, response ->
                            val jsonObject = response.jsonObject
                            val dialog = VerifyNumberDialog.newInstance(this@SignInDialog, jsonObject)
                            dialog.show(childFragmentManager, dialog.tag)
                        }
                        val parameters = Bundle()
                        parameters.putString("fields", "id,name,email,first_name,last_name,gender, birthday")
                        request.parameters = parameters
                        request.executeAsync()
                    }

                    // Cancel and error leave the sheet as it is and show no message.
                    override fun onCancel() {

                    }

                    override fun onError(exception: FacebookException) {

                    }
                })

        return view
    }

    /**
     * Exposes the request code to subclasses, since the backing field is private.
     */
    protected fun getRC_SIGN_IN(): Int {
        return RC_SIGN_IN
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // On restore, the parent fragment replaces the companion field. The cast requires this
        // dialog to be shown as a child of a BottomSheetDialogFragment.
        if (savedInstanceState != null) signInDialog = parentFragment as BottomSheetDialogFragment

        requireView().findViewById<SignInButton>(R.id.btnGoogleSignIn).setSize(SignInButton.SIZE_WIDE)
        requireView().findViewById<LinearLayout>(R.id.phoneLayout).clipToOutline = true
        requireView().findViewById<LoginButton>(R.id.btnFbLogin).setReadPermissions(listOf("email", "public_profile"))
        // Routes the Facebook login to this fragment, so the result arrives in this fragment's
        // onActivityResult.
        requireView().findViewById<LoginButton>(R.id.btnFbLogin).setFragment(this)
        val dialog = this
        requireView().findViewById<LoginButton>(R.id.btnFbLogin).setOnClickListener {
            LoginManager.getInstance()
                    .logInWithReadPermissions(dialog, listOf("public_profile"))
        }
        // Stays disabled until GenericTextWatcher sees more than 8 characters.
        requireView().findViewById<FrameLayout>(R.id.btnContinue).isEnabled = false
        requireView().findViewById<FrameLayout>(R.id.btnSignUp).setOnClickListener { dialog.appSignUp() }
        requireView().findViewById<FrameLayout>(R.id.btnContinue).setOnClickListener { dialog.userValidate() }
        requireView().findViewById<SignInButton>(R.id.btnGoogleSignIn).setOnClickListener { dialog.signIn() }
        requireView().findViewById<EditText>(R.id.etPhone).addTextChangedListener(GenericTextWatcher())
    }

    private fun appSignUp() {
        isDismiss = true
        dismiss()
    }

    /**
     * First makes the sheet container wrap its content. The posted block then runs after layout,
     * when measuredHeight is known, and sets the peek height to the whole content height so the
     * sheet opens showing all of it.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val bottomSheet =
                    dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val layoutParams = bottomSheet.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        val view = view
        if (view != null) {
            view.post {
                val parent = view.parent as View
                val params =
                        parent.layoutParams as CoordinatorLayout.LayoutParams
                val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>?
                bottomSheetBehavior!!.peekHeight = view.measuredHeight
                parent.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    override fun onConnectionSuspended(cause: Int) {

    }

    /**
     * Clears the container background earlier than the posted block in onStart does.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireView().parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    inner class GenericTextWatcher : TextWatcher {
        override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
        ) {

        }

        override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
        ) {

        }

        /**
         * The length test alone decides the result, since any text longer than 8 is also
         * non-empty. For example, 8 digits leave Continue disabled and 9 enable it.
         */
        override fun afterTextChanged(editable: Editable) {
            requireView().findViewById<FrameLayout>(R.id.btnContinue).isEnabled =
                    requireView().findViewById<EditText>(R.id.etPhone).text.isNotEmpty() && requireView().findViewById<EditText>(R.id.etPhone).text.length > 8
        }

    }

    /**
     * Repeats the button's threshold: fewer than 9 characters shows the error in colorError, and 9
     * or more goes to the server. For example, "50123456" (8) fails and "501234567" (9) proceeds.
     */
    private fun userValidate() {
        if (null == requireView().findViewById<EditText>(R.id.etPhone).text || TextUtils.isEmpty(
                        requireView().findViewById<EditText>(R.id.etPhone).text
                ) || requireView().findViewById<EditText>(R.id.etPhone).text.length < 9
        ) {
            requireView().findViewById<TextView>(R.id.txtError).text = getString(R.string.error_phone)
            requireView().findViewById<TextView>(R.id.txtError).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorError))
        } else {
            verifyMobileNo()
        }

    }

    /**
     * Sends the app name, the picker's selected country code and the typed number. The request
     * runs on an IO thread and delivers its result on the main thread, where view access is
     * allowed.
     */
    private fun verifyMobileNo() {
        val params = HashMap<String, String>()
        params["appname"] = "sharjah"
        params["code"] = requireView().findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode
        params["mobile"] = requireView().findViewById<EditText>(R.id.etPhone).text.toString()

        ApiManager.getClient(
                requireContext(),
                ApiAuthentication::class.java
        ).verifyNumber(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<LoginResponse>() {
                    override fun onNext(loginResponse: LoginResponse) {
                        // The sheet may have been closed while the request ran.
                        if (view == null) return
                        // Code 2 dismisses this sheet, and because isDismiss is false, onDismiss
                        // also closes the parent. Any other code opens OtpDialog with the
                        // serialized response, the country code and the number, and empty name and
                        // email fields.
                        if (loginResponse.code == 2) {
                            dismiss()
                        } else {
                            val dialog = OtpDialog.newInstance(this@SignInDialog)
                            val bundle = Bundle()
                            bundle.putSerializable(Intent.EXTRA_TEXT, loginResponse)
                            bundle.putString("firstName", "")
                            bundle.putString("lastName", "")
                            bundle.putString("country_code", requireView().findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode)
                            bundle.putString(Intent.EXTRA_PHONE_NUMBER, requireView().findViewById<EditText>(R.id.etPhone).text.toString())
                            bundle.putString(Intent.EXTRA_EMAIL, "")
                            dialog.arguments = bundle
                            dialog.show(
                                    childFragmentManager,
                                    dialog.tag
                            )
                        }

                        // The server message is shown in both branches, including after dismiss.
                        Toast.makeText(context, loginResponse.message, Toast.LENGTH_LONG).show()
                    }

                    override fun onComplete() {

                    }

                    // Shows the server error text without changing its color, unlike the
                    // validation error in userValidate.
                    override fun onError(e: Throwable) {
                        if (view == null) return
                        requireView().findViewById<TextView>(R.id.txtError).text = getString(R.string.server_error)
                    }
                })

    }

    /**
     * Any dismissal not started by appSignUp also closes the parent sheet held in the companion
     * field. A NullPointerException from that call is logged instead of rethrown.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        try {
            if (!isDismiss) {
                signInDialog.dismiss()
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }


    /**
     * Requests an ID token for the default_web_client_id string plus the email. Each call replaces
     * the previous client.
     */
    @Synchronized
    protected fun rebuildGoogleApiClient() {
        val gso: GoogleSignInOptions =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build()

// Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso)

    }

    /**
     * The chosen account comes back through onActivityResult under RC_SIGN_IN.
     */
    private fun signIn() {
        val signInIntent: Intent = mGoogleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    override fun onConnected(p0: Bundle?) {

    }

    override fun onConnectionFailed(p0: ConnectionResult) {

    }

    /**
     * Every result goes to the Facebook callbackManager first. The Google branch then runs only
     * when the request code matches RC_SIGN_IN.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) { // The Task returned from this call is always completed, no need to attach
// a listener.
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account =
                        task.getResult(ApiException::class.java)
                // getResult either returns the account or throws ApiException. On failure the
                // exception is only logged and the sheet stays open.
                val dialog = VerifyNumberDialog.newInstance(this, account!!)
                dialog.show(
                        childFragmentManager,
                        dialog.tag
                )
            } catch (e: ApiException) { // The ApiException status code indicates the detailed failure reason.
                Log.w("TAG", "Google sign in failed", e)
            }
        }
    }

}
