/*
 * Shows a bottom sheet where a user signs up with a first name, last name and phone number, or
 * starts a Google or Facebook login. Each follow-up dialog is shown as a child of this sheet. A
 * shared text watcher enables the continue button only while all three fields are filled and the
 * phone has at least nine characters. Tapping the button repeats those checks, encrypts the
 * country code and number, and posts them through ApiManager; on success it opens OtpDialog with
 * the entered data. Google and Facebook results both lead to VerifyNumberDialog, and the
 * companion's fragment reference picks the heading text and which caller refreshes its login state
 * on dismiss.
 */
package com.briraria.sia.ui.profile

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.hbb20.CountryCodePicker
import com.briraria.sia.R
import com.briraria.sia.api.ApiAuthentication
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.LoginResponse
import com.briraria.sia.ui.flight.SharePermissionDialog
import com.briraria.sia.ui.map.MapFragment
import com.briraria.sia.utils.CryptLib
import com.briraria.sia.utils.NetworkUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import org.json.JSONObject

class SignUpDialog : BottomSheetDialogFragment(),
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created in onCreateView. onActivityResult forwards every result to it, so a result that
     * arrives before onCreateView would hit an uninitialized lateinit.
     */
    private lateinit var callbackManager: CallbackManager
    /**
     * Built by rebuildGoogleApiClient during onCreateView. signIn dereferences it with !!, so the
     * Google button only works after that point.
     */
    protected var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * onActivityResult matches this code to pick out the Google result. Results with any other
     * code only reach the Facebook callback manager.
     */
    protected val RC_SIGN_IN: Int = 0

    companion object {
        /**
         * This is shared by every instance and set by newInstance, or from the parent fragment
         * (each caller shows the sheet as its child) when the system recreates the sheet. Showing
         * a sheet built any other way throws when onViewCreated or onDismiss reads it.
         */
        lateinit var fragment: Fragment

        /**
         * Writes the caller into the shared companion field before constructing the sheet, so the
         * most recent caller applies to every open instance.
         */
        fun newInstance(profileFragment: Fragment): SignUpDialog {
            this.fragment = profileFragment
            return SignUpDialog()
        }
    }

    /**
     * Inflates the layout and prepares both login providers before the view's widgets are wired in
     * onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bottom_singup_dialog, container, false)
        rebuildGoogleApiClient()
        callbackManager = CallbackManager.Factory.create()
        // The callback is registered on the LoginManager singleton. Cancel and error do nothing,
        // so the sheet simply stays open.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // After a Facebook login succeeds, the profile request runs asynchronously, and
                // its JSON response is handed to VerifyNumberDialog as a child of this sheet.
                val request = GraphRequest.newMeRequest(loginResult.accessToken) { `object`, response ->
                    val dialog = VerifyNumberDialog.newInstance(this@SignUpDialog, response.jsonObject)
                    dialog.show(childFragmentManager, dialog.tag)
                }
                val parameters = Bundle()
                // Limits the me request to these fields, which are what VerifyNumberDialog
                // receives.
                parameters.putString("fields", "id,name,email,first_name,last_name,gender,link, birthday")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {}
            override fun onError(error: FacebookException) {}
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On recreation the companion field is reset to the parent fragment, which relies on the
        // sheet having been shown from a child fragment manager.
        if (savedInstanceState != null) fragment = parentFragment!!
        view.findViewById<SignInButton>(R.id.btnGoogleSignIn).setSize(SignInButton.SIZE_WIDE)
        view.findViewById<SignInButton>(R.id.btnGoogleSignIn)
                .setOnClickListener { signIn() }
        // MapFragment and SharePermissionDialog callers both get the share heading; any other
        // caller keeps the text from the layout.
        if (fragment is MapFragment) {
            view.findViewById<TextView>(R.id.txtSignUp).text = getString(R.string.share_sign_up)
        } else if (fragment is SharePermissionDialog) {
            view.findViewById<TextView>(R.id.txtSignUp).text = getString(R.string.share_sign_up)
        }
        view.findViewById<LinearLayout>(R.id.phoneLayout).clipToOutline = true
        view.findViewById<LoginButton>(R.id.btnFbLogin).setReadPermissions(listOf("email", "public_profile"))
        // Passing this fragment sends the login activity result back to this fragment's
        // onActivityResult.
        view.findViewById<LoginButton>(R.id.btnFbLogin).setFragment(this)
        view.findViewById<LoginButton>(R.id.btnFbLogin)
                .setOnClickListener { LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile")) }
        view.findViewById<EditText>(R.id.etName).addTextChangedListener(GenericTextWatcher())
        view.findViewById<EditText>(R.id.etLastName).addTextChangedListener(GenericTextWatcher())
        view.findViewById<EditText>(R.id.etPhone).addTextChangedListener(GenericTextWatcher())
        // Stays disabled until GenericTextWatcher finds all three fields valid.
        view.findViewById<FrameLayout>(R.id.btnContinue).isEnabled = false
        view.findViewById<FrameLayout>(R.id.btnSignIn).setOnClickListener { appSignIn() }
        view.findViewById<FrameLayout>(R.id.btnContinue).setOnClickListener { userValidate() }
    }

    /**
     * Asks the caller to re-check login state whenever the sheet closes, whether or not sign-up
     * finished. A caller of any type other than these three is not notified.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (fragment is ProfileFragment) {
            (fragment as ProfileFragment).isUserLogin()
        }else if (fragment is MapFragment) {
            (fragment as MapFragment).isUserLogin()
        }else if (fragment is SharePermissionDialog) {
            (fragment as SharePermissionDialog).isUserLogin()
        }
    }

    private fun appSignIn() {
        val dialog = SignInDialog.newInstance(this)
        dialog.show(childFragmentManager, dialog.tag)
    }

    override fun onStart() {
        super.onStart()
        // Makes the bottom-sheet container wrap its content instead of using its default height.
        if (dialog != null) {
            val bottomSheet = dialog!!.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            bottomSheet.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        // Once laid out, let the sheet peek at the full height of its content
        val view = view
        view?.post {
            val parent = view.parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
            bottomSheetBehavior.peekHeight = view.measuredHeight
            // Cleared so that only the inflated layout's own background is drawn.
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view!!.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Checks the first name, then the last name, then the phone, and shows only the first failure
     * in txtError. For example, an empty last name with a seven-digit phone shows only the
     * last-name error. The phone needs at least nine characters: eight fails and nine passes,
     * matching the watcher's length <= 8 test. Connectivity is checked only after every field
     * passes.
     */
    private fun userValidate() {
        if ((view!!.findViewById<EditText>(R.id.etName).text == null || view!!.findViewById<EditText>(R.id.etName).text.isEmpty())) {
            view!!.findViewById<TextView>(R.id.txtError).text = getString(R.string.error_first_name)
            view!!.findViewById<TextView>(R.id.txtError).setTextColor(ContextCompat.getColor(context!!, R.color.colorError))
        } else if ((view!!.findViewById<EditText>(R.id.etLastName).text == null || view!!.findViewById<EditText>(R.id.etLastName).text.isEmpty())) {
            view!!.findViewById<TextView>(R.id.txtError).text = getString(R.string.error_last_name)
            view!!.findViewById<TextView>(R.id.txtError).setTextColor(ContextCompat.getColor(context!!, R.color.colorError))
        } else if ((view!!.findViewById<EditText>(R.id.etPhone).text == null || view!!.findViewById<EditText>(R.id.etPhone).text.isEmpty() || view!!.findViewById<EditText>(R.id.etPhone).text.length < 9)) {
            view!!.findViewById<TextView>(R.id.txtError).text = getString(R.string.error_phone)
            view!!.findViewById<TextView>(R.id.txtError).setTextColor(ContextCompat.getColor(context!!, R.color.colorError))
        } else {
            if (NetworkUtils.isConnected(context!!))
                verifyMobileNo()
            else
                Toast.makeText(context, getString(R.string.check_connection), Toast.LENGTH_LONG).show()
        }
    }

    private fun verifyMobileNo() {
        // The payload holds the app name, the picker's country code and the raw phone text.
        var jsonObject = JSONObject()
        jsonObject.put("appname", "sharjah")
        jsonObject.put("code", view!!.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode)
        jsonObject.put("mobile", view!!.findViewById<EditText>(R.id.etPhone).text.toString())
        val crypt = CryptLib()
        // CryptLib encrypts the trimmed JSON string with a random IV and the given key.
        val encrypt = crypt.encryptPlainTextWithRandomIV(jsonObject.toString().trim(), "ENCRYPTION_KEY_PLACEHOLDER")
        val hashMap = HashMap<String, String>()
        // The double quotes are part of the value itself, so the server receives the encrypted
        // text wrapped in literal quotes.
        hashMap["data"] = "\"$encrypt\""

        // The request runs on the IO scheduler, and results arrive on the main thread, so the
        // callbacks can touch views.
        ApiManager.getClient(context!!, ApiAuthentication::class.java)
                .verifyNumber(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<LoginResponse>() {

                    override fun onNext(response: LoginResponse) {
                        // The sheet may have been closed while the request ran.
                        if (view == null) return
                        // success is compared to true, so a null value counts as failure. The
                        // server message is toasted in both cases.
                        if (response.success == true) {
                            val dialog = OtpDialog.newInstance(this@SignUpDialog)
                            val bundle = Bundle()
                            // OtpDialog receives the whole serialized response along with the
                            // entered names, phone, country code and an empty email.
                            bundle.putSerializable(Intent.EXTRA_TEXT, response)
                            bundle.putString("firstName", view!!.findViewById<EditText>(R.id.etName).text.toString())
                            bundle.putString("lastName", view!!.findViewById<EditText>(R.id.etLastName).text.toString())
                            bundle.putString(Intent.EXTRA_PHONE_NUMBER, view!!.findViewById<EditText>(R.id.etPhone).text.toString())
                            bundle.putString(Intent.EXTRA_PHONE_NUMBER, view!!.findViewById<EditText>(R.id.etPhone).text.toString())
                            bundle.putString("country_code", view!!.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode)
                            bundle.putString(Intent.EXTRA_EMAIL, "")
                            dialog.arguments = bundle
                            dialog.show(childFragmentManager, dialog.tag)
                        }
                        Toast.makeText(context, response.message, Toast.LENGTH_LONG).show()
                    }

                    override fun onError(e: Throwable) {
                        // A network or parse failure shows the generic server error in txtError;
                        // the fields keep their input so the user can retry.
                        if (view == null) return
                        view!!.findViewById<TextView>(R.id.txtError).text = getString(R.string.server_error)
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * Synchronized on this instance. It asks for an ID token for the configured web client ID and
     * for the email address.
     */
    @Synchronized
    protected fun rebuildGoogleApiClient() {
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build()
        mGoogleSignInClient = GoogleSignIn.getClient(context!!, signInOptions)
    }

    private fun signIn() {
        val signInIntent = mGoogleSignInClient!!.getSignInIntent()
        // The result returns to onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the Facebook manager first, and only a RC_SIGN_IN result is then
        // read as a Google sign-in.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in fails or is cancelled. That case is
                // only logged and the sheet stays open.
                val account = task.getResult(ApiException::class.java)
                val dialog = VerifyNumberDialog.newInstance(this, account)
                dialog.show(childFragmentManager, dialog.tag)
            } catch (e: ApiException) {
                Log.w("TAG", "Google sign in failed", e)
            }

        }
    }

    override fun onConnected(p0: Bundle?) {
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
    }

    override fun onConnectionSuspended(p0: Int) {
    }

    /**
     * One instance is attached to each field, but every change re-reads all three. For example,
     * with both names filled and the phone at "12345678" (eight characters) the button stays
     * disabled, and typing a ninth digit enables it.
     */
    inner class GenericTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            view!!.findViewById<FrameLayout>(R.id.btnContinue).isEnabled = !(view!!.findViewById<EditText>(R.id.etName).text.isEmpty() || view!!.findViewById<EditText>(R.id.etLastName).text.isEmpty() || (view!!.findViewById<EditText>(R.id.etPhone).text.isEmpty() || view!!.findViewById<EditText>(R.id.etPhone).text.length <= 8))
        }
    }
}
