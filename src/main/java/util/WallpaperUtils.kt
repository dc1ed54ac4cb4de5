package util

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import com.bumptech.glide.Glide

object WallpaperUtils {
    /**
     * Loads the image at [path] (blocking), crops it to [cropRect], the part the preview shows, and
     * sets it on [screen]: 0 home, 1 lock, 2 both. An empty crop takes the centre of the image in
     * the [width] to [height] shape of the preview.
     */
    fun setWallpaper(context: Context, path: String, cropRect: RectF, screen: Int, width: Int, height: Int): Boolean {
        val bitmap = Glide.with(context).asBitmap().load(path).submit().get()
        val crop = Rect()
        cropRect.round(crop)
        if (!crop.intersect(0, 0, bitmap.width, bitmap.height)) {
            val cropWidth = if (width > 0 && height > 0) minOf(bitmap.width, bitmap.height * width / height) else bitmap.width
            val left = (bitmap.width - cropWidth) / 2
            crop.set(left, 0, left + cropWidth, bitmap.height)
        }
        val cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height())
        val which = when (screen) {
            0 -> WallpaperManager.FLAG_SYSTEM
            1 -> WallpaperManager.FLAG_LOCK
            else -> WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK
        }
        return WallpaperManager.getInstance(context).setBitmap(cropped, null, true, which) != 0
    }
}
