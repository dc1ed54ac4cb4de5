package app.wallpaper.viewmodel

import android.app.Application
import android.net.Uri
import com.renvora.app.wallpaper.util.Logger
import android.provider.MediaStore.Images.Media
import model.DownloadState

/**
 * Saves the favorite image wallpaper to shared storage, or re-reports the existing copy when its
 * stored URI still resolves to exactly one row.
 */
class PreviewDownloadImageWallpaper(private val viewModel: PreviewViewModel) {
    suspend operator fun invoke() {
        val context = viewModel.getApplication<Application>()
        val wallpaper = viewModel.favoriteState.value ?: return

        // Check if wallpaper already saved
        var isSaved = false
        val savedUri = wallpaper.mediaUri
        if (savedUri != null) {
            try {
                // Check if wallpaper still exists in storage
                val photoUri = Uri.parse(savedUri)
                // A null cursor falls through to the run branch below, which clears the saved
                // status just as a missing row does. use closes the cursor either way.
                isSaved = context.contentResolver.query(photoUri, null, null, null, null)?.use { cursor ->
                    val total = cursor.count
                    Logger.d("downloadImageWallpaper - cursor.count: $total")
                    // Only exactly one row counts as still saved. Zero or several rows treat the
                    // copy as deleted.
                    if (total == 1 && cursor.moveToFirst()) {
                        // Get path of the saved wallpaper
                        val columnIndex = cursor.getColumnIndexOrThrow(Media.DATA)
                        // Reports the path relative to primary storage, e.g.
                        // "/storage/emulated/0/Pictures/a.jpg" becomes "Pictures/a.jpg".
                        val storagePath = cursor.getString(columnIndex).replace("/storage/emulated/0/", "")

                        // Get title of the saved wallpaper
                        val titleColumnIndex = cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME)
                        val fileTitle = cursor.getString(titleColumnIndex) ?: ""

                        val event = DownloadState(1)
                        event.data.apply {
                            putString("key_wallpaper_storage_path", storagePath)
                            putString("key_wallpaper_title", fileTitle)
                            putString("key_wallpaper_uri", savedUri)
                        }

                        // Post the saved wallpaper details
                        viewModel.statusEvents.postValue(event)
                        true
                    } else {
                        // Saved wallpaper has been deleted
                        viewModel.repository.clearStatus(wallpaper.imageId, null)
                        false
                    }
                } ?: run {
                    // Saved wallpaper has been deleted
                    viewModel.repository.clearStatus(wallpaper.imageId, null)
                    false
                }
            } catch (e: Exception) {
                // isSaved stays false here, so a failed lookup falls through to saving a fresh
                // copy.
                Logger.e("downloadImageWallpaper", e)
            }
        }
        if (!isSaved) {
            // If wallpaper is not saved, prepare the image file
            val cacheFile = viewModel.cacheImageFile(context)
            // If there is an error while creating file, abort the process
            if (!viewModel.createImageFile(context, cacheFile)) return
            // If not, copy the file to storage
            val file = viewModel.copyFileToStorage(context, cacheFile, false)
            // If there is an error while copying file, abort the process
            if (file.first.isEmpty()) {
                // Post the error event
                viewModel.statusEvents.postValue(DownloadState(2))
            } else {
                viewModel.repository.setDownloaded(wallpaper.imageId, true)

                val event = DownloadState(1)
                event.data.apply {
                    putString("key_wallpaper_storage_path", file.first)
                    // When no URI comes back, only the path is posted, without a title or URI.
                    if (file.second.isNotEmpty()) {
                        putString("key_wallpaper_title", cacheFile.name)
                        putString("key_wallpaper_uri", file.second)
                    }
                }

                viewModel.statusEvents.postValue(event)
            }
        }
    }
}
