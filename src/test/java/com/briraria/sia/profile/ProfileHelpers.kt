package com.briraria.sia.profile

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.briraria.sia.Backend
import com.briraria.sia.R
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.online
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.profile.ProfileFragment
import com.briraria.sia.utils.CryptLib
import com.briraria.sia.waitFor
import com.briraria.sia.failOnRxError
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** LandingActivity with the pager turned to the Profile page, once its list is filled. */
fun openProfile(): Pair<LandingActivity, ProfileFragment> {
    Backend.start()
    online()
    val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
    activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
    val profile = activity.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
    waitFor { profile.adapter != null }
    return activity to profile
}

/** The profile list's row at [position], laid out tall enough that every row exists. */
fun ProfileFragment.row(position: Int): View {
    val list = requireView().findViewById<RecyclerView>(R.id.recyclerViewProfile)
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 8000)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Row [position] of a RecyclerView inside a dialog, laid out the same way. */
fun RecyclerView.rowAt(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 8000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

inline fun <reified T : Fragment> Fragment.child(): T? =
    childFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

/** Waits until this fragment shows a child sheet of type [T] with its view made. */
inline fun <reified T : Fragment> Fragment.awaitChild(): T {
    waitFor { child<T>()?.view != null }
    return child<T>()!!
}

fun <V : View> Fragment.v(id: Int): V = requireView().findViewById(id)

/**
 * Does [send] (a tap that shows a sheet of [host] or starts the request of the one shown), then
 * closes that sheet before the answer can arrive and lets the answer arrive. Fails on what the
 * app's Rx callbacks threw meanwhile, which on a device ends the app.
 */
fun closeWhileItsRequestRuns(host: Fragment, send: () -> Unit) = failOnRxError {
    send()
    host.childFragmentManager.executePendingTransactions()
    host.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dismiss()
    host.childFragmentManager.executePendingTransactions()
    val end = System.currentTimeMillis() + 2000
    while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
}

fun prefs() = PreferenceHelper.defaultPrefs(RuntimeEnvironment.getApplication())

/** The backend stand-in's address as the app's setting names it, without the trailing slash. */
val base: String get() = RuntimeEnvironment.getApplication().getString(R.string.api_base_url).trimEnd('/')

fun stub(path: String): String = URL(base + path).readText()

/** The OTP the backend stand-in last sent to [mobile]. */
fun otpFor(mobile: String): String = JSONObject(stub("/stub/otp?mobile=$mobile")).getString("otp")

private fun post(path: String, body: String): String {
    val c = URL(base + path).openConnection() as HttpURLConnection
    c.requestMethod = "POST"; c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json")
    c.outputStream.use { it.write(body.toByteArray()) }
    return c.inputStream.bufferedReader().readText()
}

/** Registers [mobile] with the backend stand-in as the sign-up form does; returns the LoginResponse JSON. */
fun registerUser(mobile: String, first: String, last: String, code: String = "971"): String {
    val data = JSONObject().put("appname", "sharjah").put("code", code).put("mobile", mobile).toString()
    post("/loginroute/authenticate/verifymobile",
        JSONObject().put("data", "\"" + CryptLib().encryptPlainTextWithRandomIV(data, "ENCRYPTION_KEY_PLACEHOLDER") + "\"").toString())
    return post("/loginroute/authenticate/mobileclient/signup", JSONObject().put("code", code).put("mobile", mobile)
        .put("otp", otpFor(mobile)).put("first_name", first).put("last_name", last).toString())
}

/** Stores a login as OtpDialog does. */
fun storeLogin(loginJson: String) {
    prefs().edit().putBoolean("is_login", true).putString("Login_token_detail", loginJson)
        .putString("token", JSONObject(loginJson).getString("token")).commit()
}
