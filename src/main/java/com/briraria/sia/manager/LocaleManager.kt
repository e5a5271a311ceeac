package com.briraria.sia.manager

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import com.briraria.sia.helper.PreferenceHelper
import java.util.Locale

/**
 * Keeps the chosen app language ("en", "ar", "hi" or "ru") in the default preferences and applies
 * it to a context's configuration. Anything unknown or unset reads as "en".
 */
object LocaleManager {

    private const val LANGUAGE_KEY = "language"
    private const val DEFAULT_LANGUAGE = "en"
    private val SUPPORTED_LANGUAGES = setOf("en", "ar", "hi", "ru")

    /** Applies the stored language; returns the context to use from now on. */
    fun setLocale(context: Context): Context = updateResources(context, getLanguage(context))

    /** Stores a new language and applies it to the given context. */
    fun setNewLocale(context: Context, language: String): Context {
        PreferenceHelper.defaultPrefs(context).edit().putString(LANGUAGE_KEY, language).commit()
        return updateResources(context, getLanguage(context))
    }

    fun getLanguage(context: Context?): String {
        if (context == null) return DEFAULT_LANGUAGE
        val language = PreferenceHelper.defaultPrefs(context).getString(LANGUAGE_KEY, null) ?: DEFAULT_LANGUAGE
        return if (SUPPORTED_LANGUAGES.contains(language)) language else DEFAULT_LANGUAGE
    }

    fun getLocale(res: Resources): Locale {
        val config = res.configuration
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.locales.get(0)
        else @Suppress("DEPRECATION") config.locale
    }

    /**
     * The resources of the given context are updated in place too, so objects already holding
     * them (and the application's resources) switch language along with the returned context.
     */
    private fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)

        val res = context.resources
        val config = Configuration(res.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        @Suppress("DEPRECATION")
        res.updateConfiguration(config, res.displayMetrics)
        return context.createConfigurationContext(config)
    }
}
