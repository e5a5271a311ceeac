/*
 * Drives the profile page's account flows end to end under Robolectric against a local backend:
 * sign-up, sign-in, the Facebook and Google sign-ups, sign-out, photo upload, field checks and
 * token refresh. Each test opens the landing activity on the Profile page and taps the header
 * row's buttons. Each tap opens a bottom sheet that is a child fragment of the profile fragment,
 * or of the sheet below it, and awaitChild waits for that sheet's view. Results are read back from
 * the default shared preferences (is_login, token, Login_token_detail) and from the header row's
 * views. Codes come from the backend through otpFor, so enterOtp only works after the request that
 * sent the code.
 */
package com.briraria.sia.profile

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.hbb20.CountryCodePicker
import android.widget.EditText
import android.widget.TextView
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.profile.OtpDialog
import com.briraria.sia.ui.profile.ProfileCameraDialog
import com.briraria.sia.ui.profile.ProfileFragment
import com.briraria.sia.ui.profile.SignInDialog
import com.briraria.sia.ui.profile.SignUpDialog
import com.briraria.sia.ui.profile.VerifyNumberDialog
import com.briraria.sia.ui.profile.feedback.ThanksDialog
import com.briraria.sia.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileAccountTest {

    /**
     * The header is adapter position 0 of the profile list; row() lays the list out 8000 px tall
     * so its view holder exists.
     */
    private fun header(p: ProfileFragment) = p.row(0)

    /**
     * Returns the SignUpDialog that the tap adds to the profile fragment's children, once its view
     * exists, so callers can look up its fields at once.
     */
    private fun signUpSheet(p: ProfileFragment): SignUpDialog {
        header(p).findViewById<View>(R.id.btnSignUp).performClick()
        return p.awaitChild()
    }

    /** Types the code the stand-in sent, then closes the greeting; the sheets close back to the profile. */
    private fun enterOtp(otp: OtpDialog, mobile: String) {
        otp.v<EditText>(R.id.etOtp).setText(otpFor(mobile))
        otp.v<View>(R.id.btnVerifyOtp).performClick()
        // The greeting is a child of the code sheet, not of the profile fragment, so it is awaited
        // on otp.
        val thanks = otp.awaitChild<ThanksDialog>()
        thanks.v<View>(R.id.btnDone).performClick()
        // Only the code sheet is awaited here; callers wait for their own outer sheet to close.
        waitFor { !otp.isAdded }
    }

    /** Hands the sign-in Intent the stand-in SDK started back as its own result. */
    private fun returnStartedActivity(activity: Activity) {
        // nextStartedActivityForResult takes the intent off the queue, so each call answers one
        // sign-in; when nothing was started, checkNotNull fails with the message.
        val started = checkNotNull(shadowOf(activity).nextStartedActivityForResult) { "no sign-in activity started" }
        // The same intent serves as request and result data, so the SDK reads its own extras back
        // as a RESULT_OK answer.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, started.intent)
    }

    @Test
    fun signUpWithPhoneStoresTheLoginAndShowsTheAccount() {
        val (_, p) = openProfile()
        // A signed-out header shows the sign-up button.
        assertEquals(View.VISIBLE, header(p).findViewById<View>(R.id.btnSignUp).visibility)
        val sheet = signUpSheet(p)
        sheet.v<EditText>(R.id.etName).setText("Sara")
        sheet.v<EditText>(R.id.etLastName).setText("Ali")
        sheet.v<EditText>(R.id.etPhone).setText("501110001")
        // Continue is enabled only once first name, last name and phone are all filled;
        // dialogsCheckTheirFields shows it disabled without the last name.
        assertTrue(sheet.v<View>(R.id.btnContinue).isEnabled)
        sheet.v<View>(R.id.btnContinue).performClick()
        // The code sheet is a child of the sign-up sheet.
        enterOtp(sheet.awaitChild(), "501110001")
        waitFor { !sheet.isAdded }
        // Login_token_detail holds the whole login response, and the separately stored token must
        // equal its token field.
        val login = JSONObject(prefs().getString("Login_token_detail", null)!!)
        assertTrue(prefs().getBoolean("is_login", false))
        assertEquals(login.getString("token"), prefs().getString("token", null))
        assertEquals("Sara", login.getJSONObject("doc").getString("first_name"))
        // The initials are the first letters of the first and last names: with names starting S
        // and A the header shows "SA".
        assertEquals("SA", header(p).findViewById<TextView>(R.id.txtInitial).text.toString())
        assertEquals("Sara", header(p).findViewById<TextView>(R.id.btnLogin).text.toString())
    }

    @Test
    fun signInWithKnownNumberAndUnknownNumberClosesTheSheet() {
        val (_, p) = openProfile()
        // code 2: the number is not registered, so the sign-in sheet and the sign-up sheet close
        var signUp = signUpSheet(p)
        signUp.v<View>(R.id.btnSignIn).performClick()
        var signIn = signUp.awaitChild<SignInDialog>()
        signIn.v<EditText>(R.id.etPhone).setText("501110002")
        signIn.v<View>(R.id.btnContinue).performClick()
        // No code is asked for, and both sheets close without storing a login.
        waitFor { !signIn.isAdded && !signUp.isAdded }
        assertFalse(prefs().getBoolean("is_login", false))

        // The number is now registered directly over HTTP, so the same sign-in is expected to
        // reach the code step.
        registerUser("501110002", "Omar", "Haddad")
        signUp = signUpSheet(p)
        signUp.v<View>(R.id.btnSignIn).performClick()
        signIn = signUp.awaitChild()
        // registerUser registers with code 971 by default, so the picker is set to that code
        // before the number is typed.
        signIn.v<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(971)
        signIn.v<EditText>(R.id.etPhone).setText("501110002")
        signIn.v<View>(R.id.btnContinue).performClick()
        enterOtp(signIn.awaitChild(), "501110002")
        // After the code is accepted, the outer sign-up sheet closes as well.
        waitFor { !signUp.isAdded }
        assertEquals("Omar", JSONObject(prefs().getString("Login_token_detail", null)!!).getJSONObject("doc").getString("first_name"))
        assertEquals("Omar", header(p).findViewById<TextView>(R.id.btnLogin).text.toString())
    }

    @Test
    fun signUpAndSignInSheetsClosedWhileTheNumberIsChecked() {
        val (_, p) = openProfile()
        val signUp = signUpSheet(p)
        // closeWhileItsRequestRuns dismisses the sign-up sheet, the last DialogFragment child of
        // p, right after Continue sends the number check, then idles for 2 s and fails on any Rx
        // error raised meanwhile.
        closeWhileItsRequestRuns(p) {
            signUp.v<EditText>(R.id.etName).setText("Sara")
            signUp.v<EditText>(R.id.etLastName).setText("Ali")
            signUp.v<EditText>(R.id.etPhone).setText("501110009")
            signUp.v<View>(R.id.btnContinue).performClick()
        }
        val again = signUpSheet(p)
        again.v<View>(R.id.btnSignIn).performClick()
        val signIn = again.awaitChild<SignInDialog>()
        // The host is the second sign-up sheet, because the sign-in sheet is its child and is the
        // sheet that gets dismissed.
        closeWhileItsRequestRuns(again) {
            signIn.v<EditText>(R.id.etPhone).setText("501110010")
            signIn.v<View>(R.id.btnContinue).performClick()
        }
    }

    @Test
    fun googleAndFacebookSignUpVerifyTheNumber() {
        // These properties set the profile that the sign-in SDKs return, so they must be set
        // before the sign-in buttons are tapped.
        System.setProperty("stub.facebook.first_name", "Lina")
        System.setProperty("stub.facebook.last_name", "Nasser")
        System.setProperty("stub.google.email", "maya@example.com")
        System.setProperty("stub.google.name", "Maya Haddad")
        val (activity, p) = openProfile()
        var sheet = signUpSheet(p)
        sheet.v<View>(R.id.btnFbLogin).performClick()
        returnStartedActivity(activity)
        // The verify sheet opens prefilled with the first and last names from the Facebook
        // profile.
        var verify = sheet.awaitChild<VerifyNumberDialog>()
        assertEquals("Lina", verify.v<EditText>(R.id.etName).text.toString())
        assertEquals("Nasser", verify.v<EditText>(R.id.etLastName).text.toString())
        // The verify sheet is dismissed while its number check runs.
        closeWhileItsRequestRuns(sheet) {
            verify.v<EditText>(R.id.etPhone).setText("501110008")
            verify.v<View>(R.id.btnVerify).performClick()
        }
        // Waits until the sign-up sheet is gone too, so the next signUpSheet call gets a new one.
        waitFor { !sheet.isAdded }

        sheet = signUpSheet(p)
        // SignInButton hands on the clicks of the button inside it
        sheet.v<ViewGroup>(R.id.btnGoogleSignIn).getChildAt(0).performClick()
        returnStartedActivity(activity)
        verify = sheet.awaitChild()
        // The Google profile gives one full name, which arrives split at the space into the
        // first-name and last-name fields.
        assertEquals("Maya", verify.v<EditText>(R.id.etName).text.toString())
        assertEquals("Haddad", verify.v<EditText>(R.id.etLastName).text.toString())
        verify.v<EditText>(R.id.etPhone).setText("501110003")
        verify.v<View>(R.id.btnVerify).performClick()
        enterOtp(verify.awaitChild(), "501110003")
        waitFor { !sheet.isAdded }
        // The stored login keeps the Google email together with the number verified by code.
        val doc = JSONObject(prefs().getString("Login_token_detail", null)!!).getJSONObject("doc")
        assertEquals("maya@example.com", doc.getString("email"))
        assertEquals("501110003", doc.getString("mobile"))
    }

    @Test
    fun signOutClearsWhatSignInStored() {
        // The login is stored before the activity opens, so the header is drawn signed in.
        storeLogin(registerUser("501110004", "Hana", ""))
        // Extra keys that sign-out must remove; commit writes them before the fragment reads the
        // preferences.
        prefs().edit().putString("share_link_detail", "{}").putString("profile_url", "$base/media/x.png").commit()
        val (_, p) = openProfile()
        val h = header(p)
        // An empty last name leaves a single initial.
        assertEquals("H", h.findViewById<TextView>(R.id.txtInitial).text.toString())
        // Tapping the name reveals the sign-out button.
        h.findViewById<View>(R.id.btnLogin).performClick()
        assertEquals(View.VISIBLE, h.findViewById<View>(R.id.btnSignOut).visibility)
        h.findViewById<View>(R.id.btnSignOut).performClick()
        // The default is true, so this passes only if the key is present and set to false, not
        // merely removed.
        assertFalse(prefs().getBoolean("is_login", true))
        // A null default means each key must be removed, not just emptied.
        for (key in listOf("Login_token_detail", "share_link_detail", "profile_url")) assertNull(prefs().getString(key, null))
        assertEquals(View.GONE, h.findViewById<View>(R.id.btnLogin).visibility)
        assertEquals(View.GONE, h.findViewById<View>(R.id.imgCamera).visibility)
        assertEquals(View.VISIBLE, h.findViewById<View>(R.id.btnSignUp).visibility)
    }

    @Test
    fun profilePhotoIsUploadedAndShown() {
        storeLogin(registerUser("501110005", "Rami", "Saleh"))
        val (_, p) = openProfile()
        // The camera icon opens ProfileCameraDialog as a child of the profile fragment.
        header(p).findViewById<View>(R.id.imgCamera).performClick()
        val camera = p.awaitChild<ProfileCameraDialog>()
        camera.v<View>(R.id.imgCapture).performClick()
        // The preview group appears only after the capture has been handled.
        waitFor { camera.v<View>(R.id.groupPreview).visibility == View.VISIBLE }
        camera.v<View>(R.id.imgDone).performClick()
        // Both conditions must hold: the URL is stored and the sheet has closed.
        waitFor { prefs().getString("profile_url", null) != null && !camera.isAdded }
        val url = prefs().getString("profile_url", null)!!
        // The stored URL points into the backend's uploads path.
        assertTrue(url, url.startsWith("$base/uploads/"))
        // Fetching that path from the backend returns a non-empty body, so the uploaded file is
        // served there.
        assertTrue(stub(url.removePrefix(base)).isNotEmpty())
        assertEquals(View.VISIBLE, header(p).findViewById<View>(R.id.imgProfile).visibility)
        // a sheet closed while its upload runs
        header(p).findViewById<View>(R.id.imgCamera).performClick()
        val again = p.awaitChild<ProfileCameraDialog>()
        again.v<View>(R.id.imgCapture).performClick()
        waitFor { again.v<View>(R.id.groupPreview).visibility == View.VISIBLE }
        closeWhileItsRequestRuns(p) { again.v<View>(R.id.imgDone).performClick() }
    }

    @Test
    fun dialogsCheckTheirFields() {
        val (_, p) = openProfile()
        val sheet = signUpSheet(p)
        sheet.v<EditText>(R.id.etName).setText("Sara")
        sheet.v<EditText>(R.id.etPhone).setText("501110006")
        // With the last name empty, Continue shows as disabled.
        assertFalse(sheet.v<View>(R.id.btnContinue).isEnabled)
        // performClick runs the click listener even on a disabled view, so the sheet's own check
        // fills txtError.
        sheet.v<View>(R.id.btnContinue).performClick()
        assertEquals(sheet.getString(R.string.error_last_name), sheet.v<TextView>(R.id.txtError).text.toString())
        sheet.v<EditText>(R.id.etLastName).setText("Ali")
        sheet.v<View>(R.id.btnContinue).performClick()
        // With every field filled, Continue sends the code and opens the code sheet.
        val otp = sheet.awaitChild<OtpDialog>()
        otp.v<View>(R.id.btnVerifyOtp).performClick()
        // The empty-code error is set at once, with no request.
        assertEquals(otp.getString(R.string.otp_error_empty), otp.v<TextView>(R.id.txtOtpError).text.toString())
        val right = otpFor("501110006")
        // The typed code must differ from the real one: when the real code is "0000" the test
        // types "1111", and otherwise it types "0000".
        otp.v<EditText>(R.id.etOtp).setText(if (right == "0000") "1111" else "0000")
        otp.v<View>(R.id.btnVerifyOtp).performClick()
        // The wrong-code message arrives from the server's answer, so the test waits for it.
        waitFor { otp.v<TextView>(R.id.txtOtpError).text.isNotEmpty() }
        assertEquals("The verification code is not correct.", otp.v<TextView>(R.id.txtOtpError).text.toString())
        assertFalse(prefs().getBoolean("is_login", false))
    }

    @Test
    fun tokenIsRefreshedFromHalfHourBeforeExpiry() {
        // Starts the backend without opening any screen.
        Backend()
        val app = RuntimeEnvironment.getApplication() as SharjahApp
        // With no login stored, checkToken leaves the token at "app-token".
        app.checkToken()
        assertEquals("app-token", app.token())

        val login = JSONObject(registerUser("501110007", "Tariq", "Aziz"))
        // An expiry 40 min ahead (2,400,000 ms) is outside the half-hour window, so checkToken
        // uses the login's token as it stands.
        storeLogin(login.put("tokenexpires", System.currentTimeMillis() + 40 * 60_000).toString())
        app.checkToken()
        assertEquals(login.getString("token"), app.token())

        // An expiry 10 min ago is inside the window, so checkToken starts a refresh whose result
        // arrives later.
        storeLogin(login.put("tokenexpires", System.currentTimeMillis() - 10 * 60_000).toString())
        app.checkToken()
        waitFor { app.token() != login.getString("token") }
        val refreshed = JSONObject(prefs().getString("Login_token_detail", null)!!)
        assertEquals(refreshed.getString("token"), app.token())
        // The refresh also replaced the refresh token, and the new login is stored in
        // Login_token_detail.
        assertNotEquals(login.getString("refreshtoken"), refreshed.getString("refreshtoken"))
    }
}

/**
 * File-private, so ProfileInfoTest can declare the same helper in the same package.
 */
private fun Backend() = com.briraria.sia.Backend.start()
