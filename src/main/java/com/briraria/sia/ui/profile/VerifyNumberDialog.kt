/*
 * A bottom sheet that takes a phone number, with first and last name filled in from its arguments,
 * and sends it to the verify-number endpoint as an encrypted JSON payload. If the call succeeds,
 * it opens an OtpDialog inside itself and passes on the server response, the names, the country
 * code, the number and the email. newInstance must run first. It stores the calling sheet in the
 * shared signInDialog field and builds the arguments that onViewCreated reads. Verify stays
 * disabled until the text watcher counts at least nine characters, and closing this sheet also
 * closes signInDialog.
 */
package com.briraria.sia.ui.profile

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.R
import com.briraria.sia.api.ApiAuthentication
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.LoginResponse
import com.briraria.sia.utils.CryptLib
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.verify_number.view.*
import org.json.JSONObject

class VerifyNumberDialog : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.verify_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The shared reference is reset from the parent fragment only when the system recreates
        // this sheet. A fresh show relies on newInstance having already set it.
        if (savedInstanceState != null) signInDialog = parentFragment as BottomSheetDialogFragment
        requireView().etName.setText(arguments?.getString("firstName"))
        requireView().etLastName.setText(arguments?.getString("lastName"))

        requireView().btnVerify.setOnClickListener {
            userValidate()
        }

        requireView().phoneLayout.clipToOutline = true

        // Verify starts disabled, and GenericTextWatcher turns it on once the number reaches nine
        // characters.
        requireView().btnVerify.isEnabled = false
        requireView().etPhone.addTextChangedListener(GenericTextWatcher())
    }

    private fun userValidate() {
        // This uses the same threshold as the watcher. Eight digits show the phone error and send
        // nothing, while nine or more go on to the request.
        if (requireView().etPhone.text == null || requireView().etPhone.text!!.isEmpty() || requireView().etPhone.text!!.count() < 9) {
            requireView().txtError.text = getString(R.string.error_phone)
            requireView().txtError.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorError))
        } else {
            verifyMobileNo()
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // This is the Material sheet's own frame, and the !! throws if it is absent.
            // WRAP_CONTENT lets the frame shrink to the inflated layout.
            val bottomSheet: FrameLayout = dialog.findViewById(R.id.design_bottom_sheet)!!
            bottomSheet.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        val view = view
        // The work is posted so that it runs after layout, when measuredHeight is known. Setting
        // peekHeight to that height makes the collapsed sheet show all of its content. The
        // transparent frame leaves only the layout's own background visible.
        view?.post {
            val parent = view.parent as View
            val params =
                parent.layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>?
            bottomSheetBehavior!!.peekHeight = view.measuredHeight

            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * The label and the spinner swap places, so exactly one of them shows at a time.
     */
    private fun showLoader(isShow: Boolean) {
        if (isShow) {
            requireView().txtVerify.visibility = View.GONE
            requireView().progressBarLoader.visibility = View.VISIBLE
        } else {
            requireView().txtVerify.visibility = View.VISIBLE
            requireView().progressBarLoader.visibility = View.GONE
        }
    }

    private fun verifyMobileNo() {
        // The loader stays up until the request ends. Both onNext and onError hide it again, and
        // onError shows the server error under the number.
        showLoader(true)

        val data = JSONObject()

        // Adding the key-value pairs
        data.put("appname", "sharjah")
        // The payload carries the app name, the country code chosen in the picker and the number
        // exactly as typed.
        data.put("code", requireView().ccp.selectedCountryCode)
        data.put("mobile", requireView().etPhone.text.toString())

        val cryLib = CryptLib()
        // The JSON text is trimmed and handed to CryptLib together with the key string. The
        // returned text becomes the only request field.
        val encryptedData = cryLib.encryptPlainTextWithRandomIV(
            data.toString().trim(),
            "YOUR_CIPHER_KEY"
        )

        // The encrypted payload is sent wrapped in quotes
        val map =
            HashMap<String, String>()
        map["data"] = "\"" + encryptedData + "\""

        // The request runs on the io scheduler, and its callbacks come back on the main thread,
        // which is what allows them to touch views.
        ApiManager.getClient(requireContext(), ApiAuthentication::class.java)
            .verifyNumber(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<LoginResponse>() {
                override fun onNext(response: LoginResponse) {
                    // The sheet may have been closed while the request ran.
                    if (view == null) return
                    showLoader(false)
                    val otpModal =
                        OtpDialog.newInstance(signInDialog)
                    val bundle = Bundle()
                    // The whole response object is forwarded, so LoginResponse has to be
                    // Serializable for this call to compile.
                    bundle.putSerializable(Intent.EXTRA_TEXT, response)
                    bundle.putString("firstName", requireView().etName.text.toString())
                    bundle.putString("lastName", requireView().etLastName.text.toString())
                    bundle.putString(
                        "country_code",
                        requireView().ccp.selectedCountryCode
                    )
                    bundle.putString(
                        Intent.EXTRA_PHONE_NUMBER,
                        requireView().etPhone.text.toString()
                    )
                    // The email is passed through unchanged from the arguments that newInstance
                    // built.
                    bundle.putString(Intent.EXTRA_EMAIL, arguments?.getString(Intent.EXTRA_EMAIL))

                    otpModal.arguments = bundle
                    // Using childFragmentManager makes this sheet the OTP sheet's parent fragment.
                    otpModal.show(childFragmentManager, otpModal.tag)
                }

                override fun onError(e: Throwable) {
                    if (view == null) return
                    showLoader(false)
                    // The error text keeps whatever colour it already has, and the button and
                    // number stay as they were so the user can try again.
                    requireView().txtError.text = getString(R.string.server_error)
                }

                override fun onComplete() {}
            })
    }

    /**
     * Closing this sheet closes the stored sign-in sheet as well. A NullPointerException from that
     * call is printed and ignored.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        try {
            signInDialog.dismiss()
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }
    }

    inner class GenericTextWatcher : TextWatcher {
        override fun afterTextChanged(editable: Editable) {

            // A length above 8 means nine or more characters, so for example "12345678" keeps
            // Verify disabled and one more digit enables it.
            requireView().btnVerify.isEnabled =
               requireView().etPhone.text.isNotEmpty() &&  requireView().etPhone.text.length > 8
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    companion object {
        /**
         * This is set in newInstance, and from the parent fragment (the sheet that showed this
         * one) when the system recreates the dialog. It lives in the companion, so every instance
         * shares it and the latest call wins.
         */
        lateinit var signInDialog: BottomSheetDialogFragment

        /**
         * A GoogleSignInAccount supplies its given name, family name and email. Any other value is
         * cast to JSONObject, which must contain first_name and last_name because get throws when
         * a key is missing. Email is optional and falls back to an empty string. The param sheet
         * overwrites the shared signInDialog for every instance.
         */
        fun newInstance(param: BottomSheetDialogFragment, account: Any?): VerifyNumberDialog {
            signInDialog = param
            val args = Bundle()
            if (account is GoogleSignInAccount){
                args.putString("firstName", account.givenName)
                args.putString("lastName", account.familyName)
                args.putString(Intent.EXTRA_EMAIL, account.email)
            }else{
                account as JSONObject
                var email = ""
                if (account.has("email")) email = account.get("email").toString()
                args.putString("firstName", account.get("first_name").toString())
                args.putString("lastName", account.get("last_name").toString())
                args.putString(Intent.EXTRA_EMAIL, email)
            }
            val fragment = VerifyNumberDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
