/*
 * Glide bitmap target for the first preview load. A ready bitmap goes straight into the view and
 * starts the enter transition. A failure starts the thumbnail fallback instead, which ends in
 * PreviewImageTarget, and that target in turn loads the full image.
 */
package app.preview

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvora.app.wallpaper.activity.PreviewActivity
import com.renvora.app.wallpaper.glide.GlideApp

class CacheImageTarget(val activity: PreviewActivity) : CustomTarget<Bitmap>() {

    /**
     * Left empty because this target keeps no reference to the bitmap it delivered.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }

    /**
     * Fallback when this load fails: load thumbnailUrl into PreviewImageTarget at IMMEDIATE
     * priority, with a 60 s timeout and memory cache skipped. RGB_565 uses 2 bytes per pixel
     * instead of 4.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        GlideApp.with(activity)
            .asBitmap()
            .load(activity.image.thumbnailUrl)
            .dontTransform()
            .disallowHardwareConfig()
            .skipMemoryCache(true)
            .priority(Priority.IMMEDIATE)
            .apply(RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .format(DecodeFormat.PREFER_RGB_565)
                .timeout(60000)
                .skipMemoryCache(true))
            .into(PreviewImageTarget(activity))
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        PreviewActivity.setImageToView(activity, resource)
        PreviewActivity.startEnterTransition(activity)
    }

}
