/*
 * Gives the base live wallpaper service the path saved in preferences, or an empty string when
 * none is saved.
 */
package com.renvora.app.wallpaper.service

import app.wallpaper.db.AppPreferences
import livewallpaper.BaseWallpaperService

class LiveWallpaperService : BaseWallpaperService() {
    override fun wallpaperPath(): String {
        return AppPreferences.getInstance(this).liveWallpaperResId ?: ""
    }
}
