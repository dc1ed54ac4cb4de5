/*
 * Holds the auto-wallpaper settings as LiveData seeded from AppPreferences when the view model is
 * built, and writes a changed wallpaper type to preferences before publishing it.
 */
package app.wallpaper.viewmodel

import android.app.Application
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData

class AutoWallpaperViewModel(application: Application) : BaseViewModel(application) {
    val autoWallpaperEnabled = MutableLiveData<Boolean>(preferences.isAutomaticWallpaperChangerEnabled())
    val autoWallpaperType = MutableLiveData<Int>(preferences.getAutoWallpaperType())
    val wallpaperInterval = MutableLiveData<Int>(preferences.getTimeIntervalIndex())

    fun setAutoWallpaperType(type: Int) {
        // The write is skipped when the type already matches; a null value counts as different, so
        // the first call always stores.
        if (autoWallpaperType.value == null || autoWallpaperType.value!! != type) {
            preferences.preferences.edit { putInt("auto_wallpaper_type", type) }
            // postValue lets this run from any thread, but observers see the new type only on a
            // later main-thread pass.
            autoWallpaperType.postValue(type)
        }
    }

}
