/*
 * Observes favourite images from the database and hands each selection action to a task class run
 * on the IO dispatcher. This view model supplies the repository and selectedIds those tasks use.
 */
package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import app.wallpaper.db.ImageItem

class FavoritePageViewModel(application: Application) : BaseViewModel(application) {
    val favoriteImages: LiveData<List<ImageItem>> = repository.database.imageDao().observeFavouriteImages()

    fun loadAutoWallpaperFavoriteTask() = runTask { LoadAutoWallpaperFavoriteTask(this)() }

    fun saveAutoWallpaperFavoriteTask(imageId: String, selected: Boolean) =
        runTask { SaveAutoWallpaperFavoriteTask(this, imageId, selected)() }

    fun deleteSelectedFavoriteTask() = runTask { DeleteSelectedFavoriteTask(this)() }
}
