package com.renvora.app.wallpaper.service

import data.WallpaperPrefs
import livewallpaper.BaseWallpaperService

class LiveWallpaperService : BaseWallpaperService() {
    override fun wallpaperPath(): String {
        // A null preference becomes an empty path. A stored value is returned as is.
        return WallpaperPrefs.get(this).liveWallpaperResId ?: ""
    }
}
