/*
 * Rounds a float size to the nearest int, with halves going up: 2.5 gives 3.
 */
package util

import kotlin.math.roundToInt

object Dimens {
    fun toIntSize(size: Float): Int = size.roundToInt()
}
