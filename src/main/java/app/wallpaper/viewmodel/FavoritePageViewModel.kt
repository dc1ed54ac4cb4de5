package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import storage.ImageItem

class FavoritePageViewModel(application: Application) : BaseViewModel(application) {
    /**
     * The query LiveData is taken once at construction; all observers share it.
     */
    val favoriteImages: LiveData<List<ImageItem>> = repository.database.imageDao().getFavorites()
}
