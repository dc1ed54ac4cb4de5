/*
 * Wraps one private SharedPreferences file for app settings, reached through a lazily created
 * process-wide instance from getInstance. Each getter reads one key with a fixed default, so a key
 * that was never written yields that default. The writers commit with apply, which updates the
 * in-memory values at once and writes to disk in the background.
 */
package app.wallpaper.db

import android.content.Context
import android.content.SharedPreferences

class AppPreferences(context: Context) {
    @JvmField
    val preferences: SharedPreferences = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
    fun updateImageVersion(version: Int) {
        val editor = preferences.edit()
        editor.putInt("key_image_version", version)
        editor.apply()
    }
    fun isAutomaticWallpaperChangerEnabled(): Boolean {
        val preferences = preferences
        val key = "auto_wallpaper_changer"
        val value = false
        return preferences.getBoolean(key, value)
    }
    fun getAutoWallpaperType(): Int {
        val preferences = preferences
        val key = "auto_wallpaper_type"
        val value = 1
        return preferences.getInt(key, value)
    }
    fun getSortBy(): Int {
        val preferences = preferences
        val key = "key_sort_by"
        val value = 2
        return preferences.getInt(key, value)
    }
    fun getTimeIntervalIndex(): Int {
        val preferences = preferences
        val key = "time_interval_index"
        val value = 2
        return preferences.getInt(key, value)
    }
    /** The video file that LiveWallpaperService plays. */
    var liveWallpaperResId: String?
        get() = preferences.getString("key_live_wallpaper", null)
        set(value) = preferences.edit().putString("key_live_wallpaper", value).apply()

    fun isPaginationEnabled(): Boolean {
        val preferences = preferences
        val key = "key_pagination"
        val value = false
        return preferences.getBoolean(key, value)
    }

    companion object {
        @Volatile
        private var instance: AppPreferences? = null
        /**
         * Double-checked locking builds at most one instance. Only the first caller's context is
         * used to open the file, and later contexts are ignored.
         */
        fun getInstance(context: Context): AppPreferences {
            return instance ?: synchronized(this) {
                instance ?: AppPreferences(context).also { instance = it }
            }
        }
    }
}
