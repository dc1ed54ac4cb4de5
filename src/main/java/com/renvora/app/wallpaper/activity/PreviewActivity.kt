/*
 * Shows a still wallpaper in a zoomable subsampling image view, built on the shared preview base
 * screen. onCreate sets up the views and click handlers, then loads the full-size image through
 * Glide into a CacheImageTarget. setImageToView puts a decoded bitmap into the view and, 300 ms
 * later, calls startEnterTransition, which acts at most once per activity because of
 * isTransitionStarted. On a fresh start with the animation extra set, onCreate postpones the enter
 * transition, and startEnterTransition later adds a pre-draw listener to the container.
 * onOptionSelected sends the part of the image now on screen to the view model to set as
 * wallpaper.
 */
package com.renvora.app.wallpaper.activity

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.app.SharedElementCallback
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.renvora.app.wallpaper.genshin.R
import com.renvora.app.wallpaper.glide.GlideApp
import com.renvora.app.wallpaper.util.CallerLookup
import com.renvora.app.wallpaper.util.ErrorLogger
import com.renvora.app.wallpaper.util.Logger
import app.preview.AbstractPreviewActivity
import app.preview.CacheImageTarget
import preview.EnterTransitionPreDrawListener
import preview.PreviewClickListener
import app.wallpaper.click.WallpaperOptionSheet

class PreviewActivity : AbstractPreviewActivity(), WallpaperOptionSheet.OptionListener {

    /**
     * Read once from the launching intent and false when the extra is absent; false selects the
     * alpha-in and slide-down back animation and skips the pre-draw listener.
     */
    private val allowAnimation by lazy { intent.getBooleanExtra(
        "key_allow_animation", false
    ) }

    /**
     * Set on the first startEnterTransition call, so further image loads never add a second
     * pre-draw listener.
     */
    private var isTransitionStarted = false

    private val sharedElementCallback = SharedElementCallbackImpl()

    override fun onBackPressed() {
        super.onBackPressed()
        binding.headerLayout.visibility = View.GONE
        setControlsVisibility(View.GONE)
        if (!allowAnimation) {
            overridePendingTransition(R.anim.alpha_in, R.anim.slide_out_down)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base closes a screen opened without an image.
        if (isFinishing) return

        // Only on first creation: after recreation savedInstanceState is not null, so the
        // transition is not postponed and nothing has to resume it.
        if (savedInstanceState == null && allowAnimation) {
            ActivityCompat.setExitSharedElementCallback(this, sharedElementCallback)
            postponeEnterTransition()
        }

        // The layout holds both a player view and an image view; this screen uses only the image
        // view.
        binding.playerView.visibility = View.GONE
        binding.imageView.visibility = View.VISIBLE
        setControlsVisibility(View.GONE)
        setFavoriteIcon(image.isFavourite)
        // Unique per image, e.g. image id 42 gives "transition_name_42".
        binding.container.transitionName = "transition_name_${image.imageId}"
        // Allows zoom up to 16x, and at the smallest zoom, center crop fills the view with no
        // empty bars.
        binding.imageView.setMaxScale(16.0f)
        binding.imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)

        // The integer tells PreviewClickListener which control fired, 0 to 5 across these six
        // views.
        binding.imageView.setOnClickListener(PreviewClickListener(this, 0))
        binding.btnSetWallpaper.setOnClickListener(PreviewClickListener(this, 1))
        binding.favoriteButton.setOnClickListener(PreviewClickListener(this, 2))
        binding.shareButton.setOnClickListener(PreviewClickListener(this, 3))
        binding.backButton.setOnClickListener(PreviewClickListener(this, 4))
        binding.downloadButton.setOnClickListener(PreviewClickListener(this, 5))

        // load pic
        val target = CacheImageTarget(this)
        // The memory cache is skipped, and DATA keeps only the downloaded source bytes on disk.
        // RGB_565 uses 2 bytes per pixel instead of 4, hardware bitmaps are disallowed so the
        // bitmap stays a software one, and the timeout is 60000 ms, i.e. 60 s.
        GlideApp.with(this)
            .asBitmap()
            .load(image.fullImageUrl)
            .dontTransform()
            .disallowHardwareConfig()
            .skipMemoryCache(true)
            .priority(Priority.IMMEDIATE)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .timeout(60000)
                    .skipMemoryCache(true)
            )
            .into(target)

        viewModel.favoriteState.observe(this){
            updateImage(it)
        }
        viewModel.statusEvents.observe(this){
            updateState(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.imageView.recycle()
    }

    override fun onOptionSelected(position : Int) {
        val visibleRect = Rect()
        // Fills the rect with the visible area in source-image coordinates, so the crop follows
        // the current zoom and pan, not view pixels.
        binding.imageView.visibleFileRect(visibleRect)
        val imageStr = image.fullImageUrl
        val imageRect = RectF(visibleRect)
        val screenWidth = binding.imageView.width
        val screenHeight = binding.imageView.height
        viewModel.setWallpaper(imageStr, imageRect, screenWidth, screenHeight, position)
    }

    companion object {
        @JvmStatic
        fun setImageToView(activity: PreviewActivity, bitmap: Bitmap) {
            // Both early returns also skip the delayed startEnterTransition below, so this call
            // does not start the transition.
            if (bitmap.width == 0 || bitmap.height == 0) {
                Logger.e("setImageToView - bitmap size = 0")
                return
            }
            if (activity.binding.imageView.width == 0 ||
                activity.binding.imageView.height == 0
            ) {
                Logger.e("setImageToView - view size = 0")
                return
            }

            try {
                // A cached source is one the view does not recycle itself.
                val previewBitmap = ImageSource.cachedBitmap(bitmap)
                activity.binding.imageView.setImage(previewBitmap)
            } catch (e: Exception) {
                // Tag the error with the simple name of the calling class
                val className = CallerLookup.stackTrace()[2].className
                ErrorLogger.log(
                    StringBuilder("WALL_genshinimpact2#"),
                    className?.substringAfterLast(".") ?: "null",
                    "setImageToView",
                    e
                )
            }
            // Runs even when setImage threw, so the transition still starts 300 ms later.
            activity.binding.imageView.postDelayed({
                startEnterTransition(activity)
            }, 300L)
        }

        @JvmStatic
        fun startEnterTransition(activity: PreviewActivity) {
            when {
                activity.isTransitionStarted -> return
                else -> {
                    activity.isTransitionStarted = true
                    // The flag is set even without animation, so every later call returns at once.
                    if (activity.allowAnimation) {
                        activity.binding.container.viewTreeObserver.addOnPreDrawListener(
                            EnterTransitionPreDrawListener(activity)
                        )
                    }
                }
            }
        }
    }

    /**
     * Registered as the exit callback only when the enter transition is postponed; it leaves the
     * names and the map unchanged.
     */
    private class SharedElementCallbackImpl : SharedElementCallback() {
        override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
            // Keeps the default shared element mapping
        }
    }
}
