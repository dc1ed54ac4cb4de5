package storage

import android.content.Context
import com.renvora.app.wallpaper.db.AppDatabase

/** The app's database and the per-image download status calls. */
class AutoWallpaperRepository private constructor(context: Context) {
    val database: AppDatabase = AppDatabase.getInstance(context)

    fun setDownloaded(imageId: String, isDownloaded: Boolean) {
        database.imageDao().updateDownloaded(imageId, isDownloaded, System.currentTimeMillis())
    }

    /** The saved copy is gone: the image is no longer downloaded and keeps [mediaUri]. */
    fun clearStatus(imageId: String, mediaUri: String?) {
        database.imageDao().updateDownloaded(imageId, false, -1)
        database.imageDao().updateMediaUri(imageId, mediaUri)
    }

    fun setLocalUri(imageId: String, mediaUri: String) {
        database.imageDao().updateMediaUri(imageId, mediaUri)
    }

    companion object {
        @Volatile
        private var instance: AutoWallpaperRepository? = null

        fun getInstance(context: Context): AutoWallpaperRepository =
            instance ?: synchronized(this) {
                instance ?: AutoWallpaperRepository(context.applicationContext).also { instance = it }
            }
    }
}
