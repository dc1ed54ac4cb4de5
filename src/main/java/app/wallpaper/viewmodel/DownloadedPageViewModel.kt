/*
 * Observes downloaded images from the database and hands each selection action to a task class run
 * on the IO dispatcher. This view model supplies the repository and selectedIds those tasks use.
 */
package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import app.wallpaper.db.ImageItem

class DownloadedPageViewModel(application: Application) : BaseViewModel(application) {
    val downloadedImages: LiveData<List<ImageItem>> = repository.database.imageDao().getDownloaded()

    fun loadAutoWallpaperDownloadTask() = runTask { LoadAutoWallpaperDownloadTask(this)() }

    fun saveAutoWallpaperDownloadTask(imageId: String, selected: Boolean) =
        runTask { SaveAutoWallpaperDownloadTask(this, imageId, selected)() }

    fun deleteSelectedDownloadedTask() = runTask { DeleteSelectedDownloadedTask(this)() }
}
