package com.renvora.app.wallpaper.util

import android.util.Log

private const val TAG_PREFIX = "WALL_genshinimpact2#"

/**
 * The log calls of the app: each tag is the fixed prefix followed by the simple name of the
 * calling class.
 */
object CallerLookup {
    @JvmStatic
    fun stackTrace(): Array<StackTraceElement> = Throwable().stackTrace
}

object LogBuilder {
    /** Starts a log tag; [message] and [parameter] name the entry being logged. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun create(message: String, parameter: String, prefix: String): StringBuilder = StringBuilder(prefix)
}

object StringSearch {
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun lastIndexOf(text: String, delimiter: String, startIndex: Int, ignoreCase: Boolean, mask: Int): Int =
        text.lastIndexOf(delimiter)

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun substringAfterLast(
        text: String, delimiter: String, startIndex: Int, ignoreCase: Boolean, mask: Int, offset: Int, message: String
    ): String = text.substring(lastIndexOf(text, delimiter, startIndex, ignoreCase, mask) + offset)
}

object ErrorLogger {
    @JvmStatic
    fun log(tag: StringBuilder, caller: String, message: String, throwable: Throwable) {
        Log.e(tag.append(caller).toString(), message, throwable)
    }
}

object Logger {
    fun d(message: String) {
        Log.d(callerTag(), message)
    }

    fun e(message: String, throwable: Throwable? = null) {
        Log.e(callerTag(), message, throwable)
    }

    private fun callerTag(): String =
        TAG_PREFIX + Throwable().stackTrace.first { it.className != Logger::class.java.name }.className.substringAfterLast(".")
}

fun Any?.isNotNull(): Boolean = this != null
