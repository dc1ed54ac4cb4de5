package com.renvora.app.wallpaper.util

import android.content.Context
import java.io.IOException

object SeedReader {
    /** The text of the bundled seed file [name] in the assets, or null when there is none. */
    fun readSeed(context: Context, name: String): String? = try {
        context.assets.open(name).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        Logger.e("readSeed - $name", e)
        null
    }
}
