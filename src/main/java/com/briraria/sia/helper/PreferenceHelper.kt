package com.briraria.sia.helper

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads and writes the app's default SharedPreferences. Two call forms share the same storage:
 * the operator extensions `prefs["key"] = value` / `prefs["key", default]` (imported as
 * PreferenceHelper.set / .get), and the object forms `PreferenceHelper.set(prefs, key, value)`,
 * `PreferenceHelper[prefs, key, default]` and `PreferenceHelper[prefs, key] = value`.
 * Values may be String, Int, Boolean, Float or Long; writing null removes the key.
 */
object PreferenceHelper {

    /** The same file PreferenceManager.getDefaultSharedPreferences opens. */
    fun defaultPrefs(context: Context?): SharedPreferences {
        val ctx = context ?: throw IllegalArgumentException("defaultPrefs needs a context")
        return ctx.getSharedPreferences(ctx.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    operator fun SharedPreferences.set(key: String, value: Any?) {
        val editor = edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> throw UnsupportedOperationException("Unsupported preference type: ${value.javaClass}")
        }
        editor.apply()
    }

    /**
     * A missing key gives the default; without a default, a missing Boolean reads as false and a
     * missing Int, Float or Long as -1, a missing String as null.
     */
    inline operator fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T? = null): T? =
        when (T::class) {
            String::class -> getString(key, defaultValue as? String) as T?
            Int::class -> getInt(key, defaultValue as? Int ?: -1) as T?
            Boolean::class -> getBoolean(key, defaultValue as? Boolean ?: false) as T?
            Float::class -> getFloat(key, defaultValue as? Float ?: -1f) as T?
            Long::class -> getLong(key, defaultValue as? Long ?: -1L) as T?
            // A call that names no type reads the stored value as it is.
            else -> (all[key] ?: defaultValue) as T?
        }

    @JvmName("setValue")
    operator fun set(prefs: SharedPreferences, key: String, value: Any?) {
        prefs.set(key, value)
    }

    @JvmName("getValue")
    inline operator fun <reified T : Any> get(prefs: SharedPreferences, key: String, defaultValue: T? = null): T? =
        prefs.get<T>(key, defaultValue)
}
