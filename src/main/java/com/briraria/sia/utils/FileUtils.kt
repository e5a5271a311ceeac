package com.briraria.sia.utils

import android.content.Context
import java.io.IOException

class FileUtils {
    companion object {

        /** The whole asset as UTF-8 text, or null when it cannot be read. */
        fun loadJSONFromAsset(context: Context, fileName: String): String? =
            try {
                context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
    }
}
