package app.wallpaper.viewmodel

import android.graphics.RectF
import com.renvora.app.wallpaper.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.DownloadState
import util.WallpaperUtils

/**
 * Sets a cropped wallpaper on the screen given by screen and reports progress through the preview
 * model's statusEvents.
 */
class SetWallpaperJob(
    private val viewModel: PreviewViewModel,
    private val path: String,
    private val cropRect: RectF,
    private val screen: Int,
    private val width: Int,
    private val height: Int
) {

    suspend fun execute() {
        try {
            viewModel.statusEvents.value = DownloadState(20) // wallpaper setting

            // The image load blocks, so it runs off the main thread that statusEvents needs.
            if (withContext(Dispatchers.IO) {
                    WallpaperUtils.setWallpaper(viewModel.getApplication(), path, cropRect, screen, width, height)
                }
            ) {
                viewModel.statusEvents.value = DownloadState(22) // wallpaper set success
            } else {
                viewModel.statusEvents.value = DownloadState(21) // wallpaper set fail
            }
        } catch (e: Exception) {
            Logger.e("setWallpaper", e)
            viewModel.statusEvents.value = DownloadState(21) // wallpaper set fail
        }
    }
}
