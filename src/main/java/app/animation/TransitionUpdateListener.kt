/*
 * Applies each frame of a ValueAnimator either to a DefaultTimeBar's scrubber scale or to a
 * SubsamplingScaleImageView's scale and center. The constructor that is used fixes mode at 0 or 1
 * and stores the view as target. onAnimationUpdate then casts target back according to that mode.
 * The time-bar path writes private fields through reflection, and the image path reads three named
 * animated values.
 */
package app.animation

import android.animation.ValueAnimator
import android.graphics.PointF
import android.graphics.Rect
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.android.exoplayer2.ui.DefaultTimeBar

class TransitionUpdateListener : ValueAnimator.AnimatorUpdateListener {

    val mode: Int
    val target: Any

    constructor(target: DefaultTimeBar) {
        mode = 0
        this.target = target
    }

    constructor(target: SubsamplingScaleImageView) {
        mode = 1
        this.target = target
    }

    /**
     * Both field lookups are lazy and made accessible once, so in image mode the time bar's
     * private fields are never looked up.
     */
    private val scrubberScale by lazy { DefaultTimeBar::class.java.getDeclaredField("scrubberScale").apply { isAccessible = true } }
    private val seekBounds by lazy { DefaultTimeBar::class.java.getDeclaredField("seekBounds").apply { isAccessible = true } }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                val transitionTarget: DefaultTimeBar = target as DefaultTimeBar
                // The time bar's own scrubber animator sets its private scale and redraws its seek
                // bounds; they are reached here the same way.
                scrubberScale.setFloat(transitionTarget, animation.animatedValue as Float)
                transitionTarget.invalidate(seekBounds.get(transitionTarget) as Rect)
            }
            else -> {
                val transitionTarget: SubsamplingScaleImageView = target as SubsamplingScaleImageView
                // The animator must carry values under all three of these names, and each must be
                // a Float.
                val centerX = animation.getAnimatedValue("photo:transition:center_x") as Float
                val centerY = animation.getAnimatedValue("photo:transition:center_y") as Float
                val center = PointF(centerX, centerY)
                transitionTarget.setScaleAndCenter(
                        animation.getAnimatedValue("photo:transition:size") as Float,
                        center
                )
            }
        }
    }
}
