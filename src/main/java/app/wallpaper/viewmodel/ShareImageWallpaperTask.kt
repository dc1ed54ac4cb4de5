/*
 * Writes the previewed image to a cache file and, on success, starts sharing it from the main
 * thread. The view model's pending flag is set for the duration of the file work.
 */
package app.wallpaper.viewmodel

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShareImageWallpaperTask constructor(
    private val scope: CoroutineScope,
    private val viewModel: PreviewViewModel
) {
    operator fun invoke() {
        viewModel.pending = true
        val application = viewModel.getApplication<Application>()
        val imageFile = viewModel.cacheImageFile(application)
        val success = viewModel.createImageFile(application, imageFile)
        // If the file write fails, pending is reset and nothing is shared.
        if (!success) {
            viewModel.pending = false
            return
        }
        scope.launch(Dispatchers.Main) {
            viewModel.shareWallpaper(application, imageFile, "image/jpg")
        }
        // launch returns at once, so pending clears as soon as the share is scheduled, not when it
        // finishes.
        viewModel.pending = false
    }
}
