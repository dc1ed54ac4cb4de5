/*
 * Gives each page view model the shared repository and preferences instances, LiveData flags for
 * loading and loaded state, and a map of selected ids that the task classes fill and act on.
 * runTask is the route by which those tasks leave the main thread.
 */
package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.wallpaper.db.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import storage.AutoWallpaperRepository

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val repository: AutoWallpaperRepository = AutoWallpaperRepository.getInstance(application)
    /**
     * JvmField exposes preferences to Java callers as a plain field rather than through a getter.
     */
    @JvmField
    val preferences: AppPreferences = AppPreferences.getInstance(application)
    val loading: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Keyed by image or category id; the delete tasks act on every key, whatever its Boolean.
     */
    val selectedIds: HashMap<String, Boolean> = HashMap()
    val loaded= MutableLiveData<Boolean>()

    /** Runs a task of this view model off the main thread. */
    protected fun runTask(task: () -> Unit) {
        // Launched in viewModelScope, so a task still running is cancelled when the view model is
        // cleared.
        viewModelScope.launch(Dispatchers.IO) { task() }
    }
}
