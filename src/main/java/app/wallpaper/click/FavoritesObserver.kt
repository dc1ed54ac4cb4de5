package app.wallpaper.click

import android.view.View
import androidx.lifecycle.Observer
import app.wallpaper.db.ImageItem

/**
 * Observes a selectable list's view model: type 0 its images, 1 its loading flag (selection mode
 * on or off), 2 its loaded selections.
 */
class FavoritesObserver(private val fragment: SelectableImageFragment, private val type: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (type) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val images = value as List<ImageItem>
                fragment.getAdapter().submitList(images)
                fragment.binding.emptyText.visibility = if (images.isEmpty()) View.VISIBLE else View.GONE
            }
            1 -> if (value != fragment.getAdapter().isSelectionMode) fragment.setSelectionMode(value == true)
            else -> fragment.getAdapter().notifyItemRangeChanged(0, fragment.getAdapter().itemCount)
        }
    }
}
