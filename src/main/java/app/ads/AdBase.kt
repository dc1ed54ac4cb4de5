/*
 * Holds cooldown, retry and loading state shared by both interstitial providers; loadPrefs
 * refreshes it from preferences.
 */
package app.ads

import android.content.Context

import app.wallpaper.db.AppPreferences

abstract class AdBase {
    var limitTime: Long = 0
    var loadCount: Int = 0

    var isInResumeState = false

    protected var isLoading = false
    protected var lastShownTime: Long = 0

    open fun loadPrefs(context: Context) {
        val mPrefs = AppPreferences.getInstance(context)

        limitTime = mPrefs.preferences.getLong("ads_limit_time", 120000L)
        // With show_ads_first, a zero timestamp lets the first non-blocking show skip the
        // cooldown; otherwise the cooldown starts now.
        lastShownTime = if (mPrefs.preferences.getBoolean("show_ads_first", false)) {
            0
        } else {
            System.currentTimeMillis()
        }

        isLoading = false
    }
}
