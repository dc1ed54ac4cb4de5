package app.wallpaper.viewmodel

import android.app.Application
import android.net.Uri
import android.provider.MediaStore.Video.Media

/**
 * Saves the favorite video wallpaper to shared storage, or re-reports an existing copy whose
 * stored URI still resolves to exactly one row.
 */
class PreviewSaveVideoWallpaper(private val viewModel: PreviewViewModel) {
    suspend operator fun invoke() {
        // This outer catch posts error event 2 for any failure. The inner catch below only logs,
        // so a failed lookup still goes on to copy.
        try {
            val context = viewModel.getApplication<Application>()
            val wallpaper = viewModel.favoriteState.value ?: return

            // Check if wallpaper already saved
            var isSaved = false
            val savedUri = wallpaper.uri
            if (savedUri != null) {
                try {
                    // Check if wallpaper still exists in storage
                    val mediaUri = Uri.parse(savedUri)
                    isSaved = context.contentResolver.query(mediaUri, null, null, null, null)?.use { cursor ->
                        val total = cursor.count
                        "saveWallpaper - cursor.count: $total -- $savedUri".logd()
                        // Unlike the image flow, a found copy is also marked saved again in the
                        // repository.
                        if (total == 1 && cursor.moveToFirst()) {
                            // Mark wallpaper as saved
                            viewModel.repository.updateStatus(wallpaper.id, true)

                            // Get path of the saved wallpaper
                            val index = cursor.getColumnIndexOrThrow(Media.DATA)
                            val storagePath = cursor.getString(index).replace("/storage/emulated/0/", "")

                            val event = UpdateEvent(1)
                            event.bundle.apply {
                                putString("key_wallpaper_storage_path", storagePath)
                                // The title comes from the wallpaper name plus ".mp4", not from
                                // the stored row.
                                putString("key_wallpaper_title", "${wallpaper.name}.mp4")
                                putString("key_wallpaper_uri", savedUri)
                            }

                            // Post the saved wallpaper details
                            viewModel.statusEvents.post(event)
                            true
                        } else {
                            // Saved wallpaper has been deleted
                            viewModel.repository.clearStatus(wallpaper.id, null)
                            false
                        }
                    } ?: run {
                        // Saved wallpaper has been deleted
                        viewModel.repository.clearStatus(wallpaper.id, null)
                        false
                    }
                } catch (e: Exception) {
                    // isSaved stays false, so a failed lookup falls back to copying the cached
                    // video.
                    ErrorLogger.log("saveVideoWallpaper", e)
                }
            }
            if (!isSaved) {
                // If wallpaper is not saved, copy the wallpaper to storage
                val videoFile = viewModel.videoFile(context)
                // Returns with no event posted when the cached video file is absent.
                if (!videoFile.exists()) return
                val file = viewModel.copyFileToStorage(context, videoFile, true)
                // If there is an error while copying file, abort the process
                if (file.first.isEmpty()) {
                    // Post the error event
                    viewModel.statusEvents.post(UpdateEvent(2))
                } else {
                    viewModel.repository.updateStatus(wallpaper.id, true)

                    val event = UpdateEvent(1)
                    event.bundle.apply {
                        putString("key_wallpaper_storage_path", file.first)
                        // When no URI comes back, only the path is posted, without a title or URI.
                        if (file.second.isNotEmpty()) {
                            putString("key_wallpaper_title", "${wallpaper.name}.mp4")
                            putString("key_wallpaper_uri", file.second)
                        }
                    }

                    viewModel.statusEvents.post(event)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log("saveWallpaper", e)
            viewModel.statusEvents.post(UpdateEvent(2))
        }
    }
}
