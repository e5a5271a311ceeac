/*
 * Checks the app's shared helpers on Robolectric: CryptLib output is decrypted here with the JDK
 * cipher, LocaleManager's stored language drives the resources of a rebuilt context, both
 * PreferenceHelper syntaxes share one store, "**" markers become a bold span, and CommonUtils
 * sorts flight natures and measures great-circle distance.
 */
package com.briraria.sia.utils

import android.text.style.StyleSpan
import android.util.Base64
import org.robolectric.RuntimeEnvironment
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.flight
import com.briraria.sia.makePartialTextsBold
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.helper.PreferenceHelper.get
import com.briraria.sia.helper.PreferenceHelper.set
import com.briraria.sia.manager.LocaleManager
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules every screen rests on: request encryption, language, preferences, flight kind, distance. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    /**
     * The cast fails at setup unless the manifest's application class is SharjahApp.
     */
    private val app = RuntimeEnvironment.getApplication() as SharjahApp

    @Test
    fun cryptLibOutputDecryptsWithTheSameKeyAndAFreshIv() {
        val plain = """{"appname":"sharjah","mobile":"501234567"}"""
        val first = CryptLib().encryptPlainTextWithRandomIV(plain, "key")
        val second = CryptLib().encryptPlainTextWithRandomIV(plain, "key")
        // Encrypting the same text twice must differ, so a fixed IV would fail here.
        assertNotEquals(first, second)
        for (text in listOf(first, second)) {
            // The layout read back is the 16-byte IV followed by the ciphertext, keyed by the
            // SHA-256 digest of the key string.
            val bytes = Base64.decode(text, Base64.NO_WRAP)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("key".toByteArray()), "AES")
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes.copyOf(16)))
            assertEquals(plain, String(cipher.doFinal(bytes.copyOfRange(16, bytes.size))))
        }
    }

    @Test
    fun languageChoiceSurvivesAndSwitchesTheResources() {
        // With nothing set in this test, the language reads as "en".
        assertEquals("en", LocaleManager.getLanguage(app))
        LocaleManager.setNewLocale(app, "ar")
        assertEquals("ar", LocaleManager.getLanguage(app))
        assertEquals("ar", LocaleManager.getLocale(app.resources).language)
        // Rebuilding from the base context reads the stored choice back, as a relaunch would.
        val relaunched = LocaleManager.setLocale(app.baseContext)
        assertEquals("ar", LocaleManager.getLocale(relaunched.resources).language)
        assertEquals(app.getString(R.string.app_name), relaunched.getString(R.string.app_name))
        // A code outside the handled set ("de" here) makes getLanguage return "en".
        LocaleManager.setNewLocale(app, "de")
        assertEquals("en", LocaleManager.getLanguage(app))
    }

    @Test
    fun bothPreferenceFormsReadWhatTheOtherWrote() {
        val prefs = PreferenceHelper.defaultPrefs(app)
        prefs["is_login"] = true
        prefs["token"] = "t1"
        // The indexed PreferenceHelper form and the operator extensions write the same store, and
        // keys with spaces work too.
        PreferenceHelper[prefs, "geo fence"] = true
        PreferenceHelper.set(prefs, "fav_ids", "a,b")
        assertEquals(true, PreferenceHelper[prefs, "is_login", false])
        assertEquals("t1", PreferenceHelper.get<String>(prefs, "token", null))
        assertEquals(true, prefs["geo fence", false])
        assertEquals("a,b", prefs.get<String>("fav_ids"))
        assertEquals(false, prefs["missing", false])
        // Storing null removes the key rather than saving an empty value, so contains turns false.
        prefs["token"] = null
        assertNull(prefs.get<String>("token"))
        assertFalse(prefs.contains("token"))
    }

    /** Text between "**" markers turns bold; text without markers comes back whole. */
    @Test(timeout = 10_000)
    fun partialBoldTextBoldsMarkedPiecesOnly() {
        assertEquals("Gate 12", "Gate 12".makePartialTextsBold().toString())
        val text = "Go to **Gate 12** now".makePartialTextsBold()
        // single() also fails if the markers yield more than one bold span.
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single()
        assertEquals("Gate 12", text.substring(text.getSpanStart(bold), text.getSpanEnd(bold)))
    }

    @Test
    fun arrivalsAreTheInboundNaturesAndDistancesAreGreatCircle() {
        assertTrue(CommonUtils.isArrival(flight("A1", nature = "IA")))
        assertTrue(CommonUtils.isArrival(flight("A2", nature = "DA")))
        assertFalse(CommonUtils.isArrival(flight("D1", nature = "ID")))
        assertFalse(CommonUtils.isArrival(flight("D2", nature = "DD")))
        // One degree of latitude on a sphere of radius 6,371 km is 6,371,000 × π / 180 ≈ 111,195
        // m, so this pins the radius to within 1 m.
        assertEquals(111_195.0, CommonUtils.getDistanceFromLatLonInMeters(0.0, 0.0, 1.0, 0.0), 1.0)
        // The airport's centre and the city 15 km west, as LandingPresenter's at-the-airport check uses it.
        val d = CommonUtils.getDistanceFromLatLonInMeters(25.321679, 55.520778, 25.317491, 55.3705154)
        // The 150 m tolerance is about 1% of the expected 15.1 km.
        assertEquals(15_110.0, d, 150.0)
    }
}
