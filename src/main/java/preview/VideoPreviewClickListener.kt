/*
 * Sends each video preview control to its action, chosen by the type fixed at construction. Every
 * click first resolves the local video file through the view model, whichever control was tapped.
 */
package preview

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import com.renvora.app.wallpaper.activity.VideoPreviewActivity
import com.renvora.app.wallpaper.service.LiveWallpaperService

/**
 * The video preview's controls: 0 set as live wallpaper, 1 favourite, 2 share, 3 back, 4 save,
 * 5 the video (shows or hides the controls).
 */
class VideoPreviewClickListener(private val activity: VideoPreviewActivity, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val viewModel = activity.viewModel
        val videoFile = viewModel.videoFile(activity)
        when (type) {
            0 -> {
                // Without a local copy the tap only starts the download; the wallpaper can be set
                // by a later tap once the file exists.
                if (!videoFile.exists()) {
                    viewModel.downloadVideo()
                    return
                }
                // The path is stored before the system picker opens for this app's live wallpaper
                // component.
                viewModel.preferences.liveWallpaperResId = videoFile.absolutePath
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    ComponentName(activity, LiveWallpaperService::class.java)
                )
                // 100001 is the request code the activity receives back with the picker's result.
                activity.startActivityForResult(intent, 100001)
            }
            1 -> activity.toggleFavorite()
            2 -> viewModel.shareWallpaper(activity, videoFile, "video/mp4")
            3 -> activity.onBackPressed()
            4 -> if (!activity.checkStoragePermission()) viewModel.saveVideo()
            else -> activity.toggleSystemUi()
        }
    }
}
