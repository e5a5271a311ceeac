package com.briraria.sia.landing

import android.content.Intent
import android.os.Looper
import com.briraria.sia.Backend
import com.briraria.sia.online
import com.briraria.sia.ui.LandingActivity
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Starts the backend stand-in and LandingActivity as the launcher (or [intent]) starts it. */
fun launch(intent: Intent? = null): LandingActivity {
    Backend.start()
    online()
    return Robolectric.buildActivity(LandingActivity::class.java, intent).setup().get()
}

/** Moves the main looper's clock on by [ms] (delayed posts, layout frames). */
fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Calls the backend stand-in directly (its hooks, or setting up data the way another device would). */
fun backend(path: String, jsonBody: String? = null): com.google.gson.JsonObject {
    val base = org.robolectric.RuntimeEnvironment.getApplication().getString(com.briraria.sia.R.string.api_base_url).trimEnd('/')
    val c = URL("$base$path").openConnection() as HttpURLConnection
    if (jsonBody != null) {
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(jsonBody.toByteArray()) }
    }
    return c.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
}

/** Signs a new number up at the backend stand-in as SignUpDialog and OtpDialog do; returns the LoginResponse JSON. */
fun signUp(mobile: String): com.google.gson.JsonObject {
    val plain = """{"appname":"sharjah","code":"971","mobile":"$mobile"}"""
    val cipher = com.briraria.sia.utils.CryptLib().encryptPlainTextWithRandomIV(plain, "ENCRYPTION_KEY_PLACEHOLDER")
    backend("/loginroute/authenticate/verifymobile", com.google.gson.JsonObject().apply { addProperty("data", "\"$cipher\"") }.toString())
    val otp = backend("/stub/otp?mobile=$mobile&code=971")["otp"].asString
    return backend("/loginroute/authenticate/mobileclient/signup",
        """{"code":"971","mobile":"$mobile","otp":"$otp","first_name":"Sara","last_name":"Ali","email":""}""")
}
