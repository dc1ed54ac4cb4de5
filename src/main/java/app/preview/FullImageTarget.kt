/*
 * Last step of the image chain: receives the full-size bitmap and swaps it into the zoomable view
 * once the overlay has faded.
 */
package app.preview

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.renvora.app.wallpaper.activity.PreviewActivity

class FullImageTarget(val activity: PreviewActivity) : CustomTarget<Bitmap>() {

    override fun onLoadCleared(placeholder: Drawable?) {
    }

    /** A failed or timed-out full image still fades the overlay out, leaving the small image shown. */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        activity.fadeOutOverlay()
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        activity.fadeOutOverlay()
        val imageView = activity.binding.imageView
        // The 400 ms delay lets the 200 ms overlay fade finish first. The check skips the swap if
        // the activity closed in the meantime. recycle() releases the earlier image before the new
        // source is set.
        imageView.postDelayed(Runnable {
            if (activity.isFinishing || activity.isDestroyed) {
                return@Runnable
            }
            imageView.recycle()
            val imageSource = ImageSource.bitmap(resource)
            imageView.setImage(imageSource)
        }, 400L)
    }
}
