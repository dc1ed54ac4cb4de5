/*
 * Animates the zoom scale and viewport center of a SubsamplingScaleImageView during a
 * shared-element transition. Both capture callbacks record the view's size and ImageViewState.
 * When the two sizes differ, createAnimator interpolates between the saved state and a scale that
 * covers the view with the image centered. The animator is shrinking-to-cover or cover-to-saved,
 * and its frames go to TransitionUpdateListener.
 */
package com.renvora.app.wallpaper.views

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.PointF
import android.transition.Transition
import android.transition.TransitionValues
import android.util.AttributeSet
import android.view.ViewGroup
import app.animation.TransitionUpdateListener
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

class PhotoSharedTransition : Transition {

    constructor() : super()

    /**
     * Only the XML constructor restricts targets to SubsamplingScaleImageView; the no-argument one
     * adds none.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addTarget(SubsamplingScaleImageView::class.java)
    }

    /**
     * Null or other views store nothing, so createAnimator later reads nulls and returns null.
     */
    fun captureValues(values: TransitionValues?) {
        if (values?.view is SubsamplingScaleImageView) {
            val size = Point(values.view.width, values.view.height)
            values.values[TRANSITION_SIZE] = size    // 尺寸
            values.values[TRANSITION_STATE] =
                (values.view as SubsamplingScaleImageView).state        // 图片状态
        }
    }

    override fun captureStartValues(values: TransitionValues?) {
        captureValues(values)
    }

    override fun captureEndValues(values: TransitionValues?) {
        captureValues(values)
    }

    @SuppressLint("Recycle")
    override fun createAnimator(
        sceneRoot: ViewGroup?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        if (startValues == null || endValues == null) {
            return null
        }

        // Only the start state is used; the end state is captured but not read.
        val startState = startValues.values[TRANSITION_STATE] as ImageViewState?
        val startSize = startValues.values[TRANSITION_SIZE] as Point?
        val endSize = endValues.values[TRANSITION_SIZE] as Point?

        if (startSize != endSize && startSize != null && endSize != null && startState != null) {
            val photoView = startValues.view as SubsamplingScaleImageView
            val imageSize = Point(photoView.sWidth, photoView.sHeight)
            // A zero source dimension would make the cover ratios below infinite, so no animation
            // is made.
            if (imageSize.x == 0 || imageSize.y == 0){
                return null
            }
            // It is shrinking only if the start is at least as large on both axes, for example
            // 1080x1920 to 540x960; growth on any axis counts as growing.
            val isGrowing = (startSize.x >= endSize.x && startSize.y >= endSize.y).not()
            // 中点（整数除法）
            val centerOnCenter = PointF((imageSize.x / 2).toFloat(), (imageSize.y / 2).toFloat())
            val fromScale: Float
            val toScale: Float
            val fromCenter: PointF
            val toCenter: PointF
            if (isGrowing.not()) {
                fromScale = startState.scale
                // The cover scale for an end size of 540x960 with a 2000x3000 image is max(0.27,
                // 0.32) = 0.32, so the image fills both axes.
                toScale = maxOf(
                    endSize.x.toFloat() / imageSize.x,
                    endSize.y.toFloat() / imageSize.y)
                fromCenter = startState.center
                toCenter = centerOnCenter
            } else {
                // Growing mirrors shrinking: the animation starts from the cover fit of the start
                // size and ends at the saved state.
                fromScale = maxOf(
                    startSize.x.toFloat() / imageSize.x,
                    startSize.y.toFloat() / imageSize.y)
                toScale = startState.scale
                fromCenter = centerOnCenter
                toCenter = startState.center
            }
            // Scale and both center coordinates share one animator, so they stay in step.
            val animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat(TRANSITION_SIZE, fromScale, toScale),  // 缩放变化
                PropertyValuesHolder.ofFloat(TRANSITION_CENTER_X, fromCenter.x, toCenter.x),
                PropertyValuesHolder.ofFloat(TRANSITION_CENTER_Y, fromCenter.y, toCenter.y),
            )
            animator.addUpdateListener(TransitionUpdateListener(photoView))
            return animator
        }
        return null
    }


    companion object {
        private const val TRANSITION_SIZE = "photo:transition:size"
        private const val TRANSITION_STATE = "photo:transition:state"
        private const val TRANSITION_CENTER_X = "photo:transition:center_x"
        private const val TRANSITION_CENTER_Y = "photo:transition:center_y"
    }
}
