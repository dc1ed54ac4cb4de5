/*
 * Middle step of the image chain: shows the smaller bitmap at once, then requests the full image
 * for FullImageTarget.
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

class PreviewImageTarget(val activity: PreviewActivity) : CustomTarget<Bitmap>() {

     /**
      * Left empty because no reference to the bitmap is kept here.
      */
     override fun onLoadCleared(placeholder: Drawable?) {
     }

     /**
      * Shows the overlay, displays this bitmap, and starts the transition. It then loads
      * image.fullImageUrl into FullImageTarget, which hides the overlay again.
      */
     override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
         activity.fadeInOverlay()
         PreviewActivity.setImageToView(activity, resource)
         PreviewActivity.startEnterTransition(activity)
         // The full load starts only after the small bitmap is in the view, so the screen is never
         // empty while the full image downloads. The 60000 ms timeout bounds that wait, and
         // FullImageTarget fades the overlay out even when the load fails.
         GlideApp.with(activity)
             .asBitmap()
             .load(activity.image.fullImageUrl)
             .dontTransform()
             .disallowHardwareConfig()
             .priority(Priority.IMMEDIATE)
             .apply(RequestOptions()
                 .diskCacheStrategy(DiskCacheStrategy.DATA)
                 .format(DecodeFormat.PREFER_RGB_565)
                 .timeout(60000)
                 .skipMemoryCache(true))
             .into(FullImageTarget(activity))
     }
}
