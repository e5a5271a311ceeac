/*
 * Application subclass that sets up process-wide services once at startup and keeps the API token
 * in default shared preferences. onCreate initialises the API manager, creates two Socket.IO
 * clients, Mapbox, the Room flight database, the Kontakt SDK, a Jarvis instance and EmojiCompat,
 * and publishes the database and Jarvis through companion fields. checkToken and token read the
 * stored login and token, and refreshToken posts the refresh token and writes the new login and
 * token back for later calls. The locale is applied to the base context on attach and again on
 * each configuration change, and a Room migration rebuilds two tables.
 */
package com.briraria.sia

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.core.provider.FontRequest
import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.FontRequestEmojiCompatConfig
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kontakt.sdk.android.common.KontaktSDK
import com.mapbox.mapboxsdk.Mapbox
import com.briraria.sia.api.ApiAuthentication
import com.briraria.sia.db.FlightDatabase
import com.briraria.sia.helper.PreferenceHelper.defaultPrefs
import com.briraria.sia.helper.PreferenceHelper.get
import com.briraria.sia.helper.PreferenceHelper.set
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.LoginResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URISyntaxException

class SharjahApp : Application() {
    /**
     * Static holders filled in onCreate; they stay null until the Application has been created, so
     * callers have to handle null.
     */
    companion object {
        var database: FlightDatabase? = null
        var jarvis: Jarvis? = null

        /**
         * Java callers see this getter as databaseOrNull().
         */
        @JvmName("databaseOrNull")
        fun getDatabase(): FlightDatabase? = database
    }

    private var mSocket: Socket? = null

    private var mSocketAds: Socket? = null

    override fun onCreate() {
        super.onCreate()
        // Runs first in onCreate; refreshToken later obtains its client through
        // ApiManager.getClient.
        ApiManager.init(this)
        // Sockets are created from the socket_url / ads_socket_url settings but are not connected
        // here. A malformed URI is only logged, and getSocket or getAdsSocket then return null.
        try {
            mSocket = IO.socket(getString(R.string.socket_url))
            mSocketAds = IO.socket(getString(R.string.ads_socket_url))
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
        Mapbox.getInstance(this, getString(R.string.mapbox_access_token))
        // Room opens the database file named flight_db lazily, on first use rather than here.
        database = Room.databaseBuilder(
                this,
                FlightDatabase::class.java, "flight_db"
        ).build()

        KontaktSDK.initialize(this)

        jarvis = Jarvis()

        // Optional: Register custom font provider
        val fontRequest = FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs)

        // setReplaceAll(true) makes EmojiCompat replace every emoji it can render, not only those
        // the system font lacks; with the empty callbacks a failed font load goes unreported.
        val config = FontRequestEmojiCompatConfig(applicationContext, fontRequest)
        config.setReplaceAll(true)
                .registerInitCallback(object : EmojiCompat.InitCallback() {
                    override fun onInitialized() {}

                    override fun onFailed(throwable: Throwable?) {
                    }
                })

        EmojiCompat.init(config)

    }

    val adsSocket get() = mSocketAds
    val socket get() = mSocket

    override fun attachBaseContext(base: Context) {
        // The context returned by LocaleManager is the one handed to super, so resources resolved
        // by the application use that locale from the start.
        val newBase = LocaleManager.setLocale(base)
        super.attachBaseContext(newBase)

    }

    /**
     * When logged in, reads the stored login JSON and refreshes the token if it has expired or
     * expires within half an hour. Otherwise it stores the bundled app token as the current token.
     */
    fun checkToken() {
        val prefs = defaultPrefs(this)
        // A missing is_login value defaults to false, so a fresh install takes the app-token
        // branch.
        val isLoggedin = prefs["is_login", false]!!

        if (isLoggedin) {
            val jsonObject: String? = prefs["Login_token_detail"]
            val type = object : TypeToken<LoginResponse>() {}.type
            // Parses the stored login in the same JSON form that refreshToken's onNext writes
            // back.
            val loginResponse = Gson().fromJson<LoginResponse>(jsonObject, type)

            // tokenexpires is compared as epoch milliseconds. 1000 * 60 * 30 = 1,800,000 ms, so a
            // refresh runs from 30 minutes before the expiry on.
            if (loginResponse.tokenexpires - 1000 * 60 * 30 < System.currentTimeMillis())/*minus half hour*/ {
                // Example: tokenexpires 10,000,000 gives a threshold of 8,200,000, so a call at
                // 8,500,000 refreshes while one at 8,000,000 does not.
                refreshToken(loginResponse.refreshtoken)
            }
        } else {
            prefs["token"] = getString(R.string.app_token)
        }
    }

    fun token(): String {
        val prefs = defaultPrefs(this)
        val token: String? = prefs["token"]

        // An absent or empty stored token falls back to the bundled app_token resource.
        return if (token.isNullOrEmpty())
            getString(R.string.app_token)
        else token
    }

    private fun refreshToken(refreshToken: String) {
        val params = HashMap<String, String>()
        // Request body for the refresh: a fixed app name plus the refresh token taken from the
        // stored login.
        params["appname"] = "sharjah"
        params["refresh_token"] = refreshToken

        val apiAuthentication = ApiManager.getClient(this, ApiAuthentication::class.java)

        // The request runs on the IO scheduler and its result is handled on the main thread, so
        // the preference writes below happen there.
        apiAuthentication.refreshClient(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<LoginResponse>() {
                    override fun onNext(loginResponse: LoginResponse) {

                        val prefs = defaultPrefs(this@SharjahApp)
                        // checkToken reads the new expiry and refresh token from here next time; a
                        // refused refresh leaves the stored login in place.
                        if (loginResponse.success) prefs["Login_token_detail"] = Gson().toJson(loginResponse)
                        // The token is stored whatever success says, and token() then reads it
                        // back; if that token is empty, token() falls back to the app token.
                        prefs["token"] = loginResponse.token
                        token()
                    }

                    // Errors are swallowed, leaving both preferences unchanged, so the stored
                    // expiry still triggers a refresh on the next checkToken.
                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the locale through LocaleManager after every configuration change.
        LocaleManager.setLocale(this)
    }

    /**
     * Migration from schema version 1 to 2 that rebuilds tables instead of altering them, so any
     * rows in Flight and ScriptModel are discarded. Room compares the resulting tables with its
     * entity definitions once migrate returns, so these column names, types and NOT NULL flags
     * have to match the version 2 entities exactly.
     */
    @Suppress("PropertyName", "ClassName")
    val MIGRATION_1_2: Migration = object : Migration(1, 2) {

        override fun migrate(database: SupportSQLiteDatabase) {

            try {
                // Dropped and recreated with id as the primary key; cached flights are not carried
                // over.
                database.execSQL("DROP TABLE Flight")
                val createFlightTable = ("CREATE TABLE IF NOT EXISTS Flight (id TEXT NOT NULL, " +
                        "flightName TEXT NOT NULL, " +
                        "airlineCode TEXT NOT NULL, " +
                        "scheduleDate TEXT NOT NULL, " +
                        "prefixIATA TEXT NOT NULL, " +
                        "status TEXT, " +
                        "estimatedDate TEXT NOT NULL, " +
                        "via1 TEXT NOT NULL, " +
                        "via2 TEXT NOT NULL, " +
                        "origin TEXT NOT NULL, " +
                        "destination TEXT NOT NULL, " +
                        "originmap TEXT NOT NULL, " +
                        "destinationmap TEXT NOT NULL, " +
                        "scheduleTime TEXT NOT NULL, " +
                        "estimatedTime TEXT NOT NULL, " +
                        "airlineName TEXT NOT NULL, " +
                        "icaoCode TEXT, " +
                        "airLineImage TEXT, " +
                        "gates TEXT, " +
                        "terminal TEXT NOT NULL, " +
                        "duration TEXT, " +
                        "nature TEXT NOT NULL, " +
                        "qualifier TEXT NOT NULL, " +
                        "scheduledArrivalDate TEXT NOT NULL, " +
                        "estimatedArrivalDate TEXT NOT NULL, " +
                        "scheduledArrivalTime TEXT NOT NULL, " +
                        "estimatedArrivalTime TEXT NOT NULL, " +
                        "flight_number_master TEXT NOT NULL, " +
                        "airline_code_master TEXT NOT NULL, " +
                        "airline_name_master TEXT NOT NULL, " +
                        "airline_code_icao_master TEXT NOT NULL, " +
                        "originMapMultilingual TEXT, " +
                        "destMapMultilingual TEXT, " +
                        "airlineNameMasterMultilingual TEXT, " +
                        "statusMultilingual TEXT, " +
                        "carousel TEXT NOT NULL, " +
                        "body TEXT, " +
                        "title TEXT, " +
                        "changeStatus TEXT, PRIMARY KEY(id))")

                database.execSQL(createFlightTable)

                database.execSQL("DROP TABLE ScriptModel")
                // script_id autoincrements; the flight columns repeat Flight's names but are all
                // nullable here, so a script row can be stored without flight data.
                val createTable = "CREATE TABLE IF NOT EXISTS ScriptModel (script_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "text TEXT NOT NULL, " +
                        "scripttext TEXT NOT NULL, " +
                        "command TEXT NOT NULL, " +
                        "type TEXT NOT NULL, " +
                        "providesresult INTEGER NOT NULL, " +
                        "time INTEGER NOT NULL, " +
                        "searchedPoi TEXT, " +
                        "result INTEGER NOT NULL, " +
                        "id TEXT, " +
                        "flightName TEXT, " +
                        "airlineCode TEXT, " +
                        "scheduleDate TEXT, " +
                        "prefixIATA TEXT, " +
                        "status TEXT, " +
                        "estimatedDate TEXT, " +
                        "via1 TEXT, " +
                        "via2 TEXT, " +
                        "origin TEXT, " +
                        "destination TEXT, " +
                        "originmap TEXT, " +
                        "destinationmap TEXT, " +
                        "scheduleTime TEXT, " +
                        "estimatedTime TEXT, " +
                        "airlineName TEXT, " +
                        "icaoCode TEXT, " +
                        "airLineImage TEXT, " +
                        "gates TEXT, " +
                        "terminal TEXT, " +
                        "duration TEXT, " +
                        "nature TEXT, " +
                        "qualifier TEXT, " +
                        "scheduledArrivalDate TEXT, " +
                        "estimatedArrivalDate TEXT, " +
                        "scheduledArrivalTime TEXT, " +
                        "estimatedArrivalTime TEXT, " +
                        "flight_number_master TEXT, " +
                        "airline_code_master TEXT, " +
                        "airline_name_master TEXT, " +
                        "airline_code_icao_master TEXT, " +
                        "originMapMultilingual TEXT, " +
                        "destMapMultilingual TEXT, " +
                        "airlineNameMasterMultilingual TEXT, " +
                        "statusMultilingual TEXT, " +
                        "carousel TEXT, " +
                        "body TEXT, " +
                        "title TEXT, " +
                        "changeStatus TEXT)"

                database.execSQL(createTable)
            } catch (e: IllegalStateException) {
                // Only IllegalStateException is caught; it is printed and migrate then returns
                // normally.
                e.printStackTrace()
            }

        }
    }

}
