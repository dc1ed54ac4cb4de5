package preview

import android.view.View
import app.wallpaper.click.WallpaperOptionSheet
import com.renvora.app.wallpaper.activity.PreviewActivity

/**
 * The image preview's controls: 0 the image (shows or hides the controls), 1 set as wallpaper,
 * 2 favourite, 3 share, 4 back, 5 save.
 */
class PreviewClickListener(private val activity: PreviewActivity, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> activity.toggleSystemUi()
            1 -> WallpaperOptionSheet().also { it.listener = activity }.show(activity.supportFragmentManager, "wallpaper_option")
            2 -> activity.toggleFavorite()
            3 -> activity.viewModel.shareImage()
            4 -> activity.onBackPressed()
            else -> if (!activity.checkStoragePermission()) activity.viewModel.downloadImage()
        }
    }
}
