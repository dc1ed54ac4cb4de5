/*
 * Saves the current favorite's video wallpaper to shared storage and reports the result through
 * viewModel.statusEvents. It first checks the stored mediaUri with the content resolver. If
 * exactly one row is found, it marks the item downloaded and posts a DownloadState(1) holding the
 * path, title and URI. Otherwise it clears the repository status and copies the local video file
 * with copyFileToStorage. Failures post DownloadState(2).
 */
package app.wallpaper.viewmodel

import android.app.Application
import android.net.Uri
import com.renvora.app.wallpaper.util.Logger
import android.provider.MediaStore.Video.Media
import model.DownloadState

class PreviewSaveVideoWallpaper(private val viewModel: PreviewViewModel) {
    suspend operator fun invoke() {
        try {
            val context = viewModel.getApplication<Application>()
            // With no favorite value, the method returns without posting any event.
            val wallpaper = viewModel.favoriteState.value ?: return

            // Check if wallpaper already saved
            var isSaved = false
            val savedUri = wallpaper.mediaUri
            if (savedUri != null) {
                try {
                    // Check if wallpaper still exists in storage
                    val mediaUri = Uri.parse(savedUri)
                    // A null cursor takes the run branch below and is handled like a deleted
                    // record; use closes the cursor in every case.
                    isSaved = context.contentResolver.query(mediaUri, null, null, null, null)?.use { cursor ->
                        val total = cursor.count
                        Logger.d("saveWallpaper - cursor.count: $total -- $savedUri")
                        // Only a count of exactly one counts as saved; zero or several rows clear
                        // the status, leaving isSaved false so a fresh copy is made.
                        if (total == 1 && cursor.moveToFirst()) {
                            // Mark wallpaper as saved
                            viewModel.repository.setDownloaded(wallpaper.imageId, true)

                            // Get path of the saved wallpaper
                            val index = cursor.getColumnIndexOrThrow(Media.DATA)
                            // For example, "/storage/emulated/0/Movies/a.mp4" becomes
                            // "Movies/a.mp4"; paths under any other root are kept whole.
                            val storagePath = cursor.getString(index).replace("/storage/emulated/0/", "")

                            val event = DownloadState(1)
                            event.data.apply {
                                putString("key_wallpaper_storage_path", storagePath)
                                putString("key_wallpaper_title", "${wallpaper.imageId}.mp4")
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
                    // Any error in this check leaves isSaved false, so the method goes on to copy
                    // the file again.
                    Logger.e("saveVideoWallpaper", e)
                }
            }
            if (!isSaved) {
                // If wallpaper is not saved, copy the wallpaper to storage
                val videoFile = viewModel.videoFile(context)
                // A missing local video ends the call without posting any event.
                if (!videoFile.exists()) return
                val file = viewModel.copyFileToStorage(context, videoFile, true)
                // If there is an error while copying file, abort the process
                if (file.first.isEmpty()) {
                    // Post the error event
                    viewModel.statusEvents.postValue(DownloadState(2))
                } else {
                    viewModel.repository.setDownloaded(wallpaper.imageId, true)

                    val event = DownloadState(1)
                    event.data.apply {
                        putString("key_wallpaper_storage_path", file.first)
                        // Title and URI are added only when copyFileToStorage returned a non-empty
                        // second value; otherwise the event carries just the path.
                        if (file.second.isNotEmpty()) {
                            putString("key_wallpaper_title", "${wallpaper.imageId}.mp4")
                            putString("key_wallpaper_uri", file.second)
                        }
                    }

                    viewModel.statusEvents.postValue(event)
                }
            }
        } catch (e: Exception) {
            Logger.e("saveWallpaper", e)
            // Errors outside the inner check, including the copy step, end here and post the code
            // 2 event.
            viewModel.statusEvents.postValue(DownloadState(2))
        }
    }
}
