package com.briraria.sia.manager

import android.content.Context
import com.briraria.sia.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services. Every base URL is a string resource (api_base_url,
 * weather_base_url, chat_base_url), so the hosts are settings, not code. One Retrofit is kept per
 * base URL and all share one OkHttpClient. The getters without a Context read the resources
 * through the application context given to init, which SharjahApp.onCreate calls first.
 */
object ApiManager {

    private const val TIMEOUT_SECONDS = 30L

    private var appContext: Context? = null

    private val retrofits = HashMap<String, Retrofit>()

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /** The main backend. */
    fun <T> getClient(context: Context, service: Class<T>): T =
        create(context.getString(R.string.api_base_url), service)

    /** The flight feed; served by the main backend. */
    fun <T> getClientSharjaIp(context: Context, service: Class<T>): T =
        create(context.getString(R.string.api_base_url), service)

    /** The ads backend. */
    fun <T> getAds(service: Class<T>): T =
        create(requireContext().getString(R.string.api_base_url), service)

    /** The IP-region lookup (ApiAds.fetchIpDetail, absolute path "/json"). */
    fun <T> getRegion(service: Class<T>): T =
        create(requireContext().getString(R.string.api_base_url), service)

    fun <T> getWeather(service: Class<T>): T =
        create(requireContext().getString(R.string.weather_base_url), service)

    /** ApiChat posts to ".", which is this base URL itself. */
    fun <T> getChatClient(service: Class<T>): T =
        create(requireContext().getString(R.string.chat_base_url), service)

    private fun requireContext(): Context =
        appContext ?: throw IllegalStateException("ApiManager.init(context) has not been called")

    @Synchronized
    private fun <T> create(baseUrl: String, service: Class<T>): T =
        retrofits.getOrPut(baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }.create(service)
}
