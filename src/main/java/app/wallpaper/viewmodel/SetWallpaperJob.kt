package app.wallpaper.viewmodel

import android.graphics.RectF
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

    fun execute() {
        try {
            viewModel.statusEvents.value = DownloadState(20) // wallpaper setting

            if (WallpaperUtils.setWallpaper(
                    viewModel.getApplication(), path, cropRect, screen, width, height
                )
            ) {
                viewModel.statusEvents.value = DownloadState(22) // wallpaper set success
            } else {
                viewModel.statusEvents.value = DownloadState(21) // wallpaper set fail
            }
        } catch (e: Exception) {
            "setWallpaper".loge(e)
            viewModel.statusEvents.value = DownloadState(21) // wallpaper set fail
        }
    }
}
