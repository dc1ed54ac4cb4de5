/*
 * Sends the grid view model's LiveData values to the fragment, with type choosing which value this
 * instance handles.
 */
package app.wallpaper.click

import android.view.View
import androidx.lifecycle.Observer
import app.wallpaper.viewmodel.HomePageViewModel

/** Observes the grid's view model: type 0 its images, 1 pagination on or off, 2 the image count. */
class CategoryPagerObserver(private val fragment: CategoryPagerFragment, private val type: Int) : Observer<Any?> {
    /**
     * Image lists go through the same handling as other selectable lists, which submits them and
     * toggles the empty text.
     */
    private val images = FavoritesObserver(fragment, 0)

    override fun onChanged(value: Any?) {
        val binding = fragment.binding
        when (type) {
            0 -> images.onChanged(value)
            1 -> binding.paginationLayout.visibility = if (value == true) View.VISIBLE else View.GONE
            else -> {
                val count = value as Int
                // Rounds up: 61 images give (61 + 29) / 30 = 3 pages, and 0 images give none.
                fragment.getPageAdapter().pageCount = (count + HomePageViewModel.PAGE_SIZE - 1) / HomePageViewModel.PAGE_SIZE
            }
        }
    }
}
