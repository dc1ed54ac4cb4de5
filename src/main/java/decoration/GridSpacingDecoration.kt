/*
 * Adds the same inset on all four sides of every item and, when asked, pushes the first row down
 * by the theme's action bar height.
 */
package decoration

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the rows by [gridSpacing] dp; with [hasAppBar] the first row starts below the app bar
 * that overlays the list.
 */
class GridSpacingDecoration(context: Context, private val hasAppBar: Boolean, gridSpacing: Int) :
    RecyclerView.ItemDecoration() {

    /**
     * Converts dp to pixels and truncates: 4 dp at density 2.75 gives 11 px.
     */
    private val spacing = (gridSpacing * context.resources.displayMetrics.density).toInt()

    /**
     * Falls back to 0 when the theme defines no actionBarSize, so the first row then gets only the
     * spacing.
     */
    private val appBarHeight: Int = TypedValue().let { value ->
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true))
            TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
        else 0
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A layout that is not a grid counts as one column, so only position 0 is shifted down.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        outRect.set(spacing, spacing, spacing, spacing)
        // Positions 0 until spanCount form the first row: with 3 spans, items 0, 1 and 2. A view
        // that has left the adapter reports -1 and is not shifted.
        if (hasAppBar && parent.getChildAdapterPosition(view) in 0 until spanCount) {
            outRect.top += appBarHeight
        }
    }
}
