/*
 * Forces the card to the offered width and an exact height 1.68 times that width, ignoring the
 * height the parent requests.
 */
package com.renvora.app.wallpaper.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.card.MaterialCardView
import util.Dimens

class ImageCardView(context: Context, attrs: AttributeSet) : MaterialCardView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        // For example, a width of 500 gives 840 before Dimens.toIntSize.
        val maxHeight = Dimens.toIntSize(parentWidth * 1.68f)
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY))
    }
}
