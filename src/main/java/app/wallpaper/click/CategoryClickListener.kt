package app.wallpaper.click

import android.view.View

/**
 * The grid's buttons: type 0 sorts, 1 (the page button) brings the current page into the pager, 2
 * (the options button) opens the sort options too.
 */
class CategoryClickListener(private val fragment: CategoryPagerFragment, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            1 -> fragment.binding.pager.currentItem = fragment.getPageAdapter().currentPage - 1
            else -> fragment.onSortClick()
        }
    }
}
