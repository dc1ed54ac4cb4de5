package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import storage.AutoWallpaperRepository
import storage.WallpaperSettings

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val repository: AutoWallpaperRepository = AutoWallpaperRepository.getInstance(application)
    val preferences: WallpaperSettings = WallpaperSettings.getInstance(application)
    val loading: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Keyed by image id; a plain HashMap with no locking.
     */
    val selectedIds: HashMap<String, Boolean> = HashMap()
    /**
     * Set true after a load task fills selectedIds.
     */
    val loaded= MutableLiveData<Boolean>()
}
