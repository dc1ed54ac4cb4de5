package contract

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import app.wallpaper.db.ImageItem
import com.renvora.app.wallpaper.activity.PreviewActivity
import com.renvora.app.wallpaper.activity.VideoPreviewActivity

class ImageDetailRequest(val item: ImageItem, val options: Bundle?, val allowAnimation: Boolean)

/** Opens the preview of an image, or the video preview of an item with a duration. */
class ImageDetailContract : ActivityResultContract<ImageDetailRequest, Unit>() {
    override fun createIntent(context: Context, input: ImageDetailRequest): Intent {
        val activity = if (input.item.hasDuration) VideoPreviewActivity::class.java else PreviewActivity::class.java
        return Intent(context, activity)
            .putExtra("key_image", input.item)
            .putExtra("key_allow_animation", input.allowAnimation)
            // The launching activity starts the preview with these options.
            .putExtra(ActivityResultContracts.StartActivityForResult.EXTRA_ACTIVITY_OPTIONS_BUNDLE, input.options)
    }

    override fun parseResult(resultCode: Int, intent: Intent?) = Unit
}
