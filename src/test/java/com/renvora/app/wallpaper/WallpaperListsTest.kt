/*
 * Drives the main activity's lists under Robolectric over a seeded database: the home grid, its
 * sort sheet, pagination, categories, favourites and downloads selection, and opening previews.
 * Each test seeds through seeded(), adds rows off the main thread with addImages, starts
 * MainActivity and polls with waitFor, because Room and the adapters update asynchronously. The
 * list helpers read ids from the adapter's submitted list, and they wait for a view holder before
 * handing back a row. The fragment's private action mode is read by reflection so tests can drive
 * the contextual delete.
 */
package com.renvora.app.wallpaper

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.wallpaper.click.SelectableImageFragment
import app.wallpaper.click.WallpaperSortFragment
import app.wallpaper.db.AppPreferences
import app.wallpaper.db.ImageItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvora.app.wallpaper.activity.CategoryActivity
import com.renvora.app.wallpaper.activity.MainActivity
import com.renvora.app.wallpaper.activity.PreviewActivity
import com.renvora.app.wallpaper.activity.VideoPreviewActivity
import com.renvora.app.wallpaper.genshin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class WallpaperListsTest : AppTest() {

    /**
     * Added rows get ids from "2001" upward and a dateAdded of the base plus n, so later rows are
     * newer; count 2 gives "2001" at base+1 and "2002" at base+2.
     */
    private fun addImages(count: Int, categoryId: String = "cat_scenery", dateAdded: Long = 1_600_000_000_000) = offMain {
        database.imageDao().insert((1..count).map { n ->
            ImageItem(0, "${2000 + n}", categoryId, "p", "", 0, true, false, -1, false, -1, null, dateAdded + n)
        })
    }

    private fun start(): AppCompatActivity {
        // Seeding comes before the activity starts, so its lists observe a filled database; a
        // second seeded() call in the same test only waits on the same instance.
        seeded()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun AppCompatActivity.tab(item: Int): SelectableImageFragment? {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item
        // Waits until exactly one fragment has a view, then returns null for a tab whose fragment
        // is not a SelectableImageFragment.
        waitFor { supportFragmentManager.fragments.singleOrNull()?.view != null }
        return supportFragmentManager.fragments.single() as? SelectableImageFragment
    }

    private val AppCompatActivity.list get() = findViewById<RecyclerView>(R.id.recycler_view)

    /**
     * Reads the adapter's currentList, the data it was given, not the bound views, and casts each
     * item to ImageItem.
     */
    private fun RecyclerView.ids() = (adapter as ListAdapter<*, *>).currentList.map { (it as ImageItem).imageId }

    private fun RecyclerView.row(position: Int): View {
        // A view holder exists only once its position is laid out, so a row off screen would make
        // this wait time out.
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun homeGridShowsTheActiveWallpapersInThreeColumnsWithScrollTopAndEmptyText() {
        seeded()
        addImages(24)
        val activity = start()
        val grid = activity.list
        // The 12 seeded rows plus the 24 added ones give 36.
        waitFor { grid.ids().size == 36 }
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        val scrollTop = activity.findViewById<View>(R.id.scroll_top)
        assertFalse(scrollTop.isShown)
        // Waiting for row 0 makes sure the grid has been laid out before it is scrolled.
        grid.row(0)
        grid.scrollBy(0, 3000)
        waitFor { scrollTop.isShown }
        scrollTop.performClick()
        waitFor { (grid.layoutManager as GridLayoutManager).findFirstVisibleItemPosition() == 0 }

        // Removing every row should bring up the empty text.
        offMain { database.imageDao().deleteAll() }
        waitFor { activity.findViewById<View>(R.id.empty_text).isShown }
    }

    @Test
    fun sortSheetSavesTheChoiceClosesAndReordersTheGrid() {
        seeded()
        // With dateAdded 1, image "2001" is what the test expects first under the oldest sort.
        addImages(1, dateAdded = 1)
        val activity = start()
        val grid = activity.list
        waitFor { grid.ids().size == 13 }
        assertEquals("1012", grid.ids().first())
        val fragment = activity.supportFragmentManager.fragments.single()
        // Each entry pairs a sheet row with its stored sort value and the id expected first:
        // oldest stores 1 with "2001", catalogue 3 with "1001", newest 2 with "1012", so the grid
        // ends on its starting order.
        for ((row, expected) in listOf(R.id.sort_oldest to (1 to "2001"), R.id.sort_catalogue to (3 to "1001"), R.id.sort_newest to (2 to "1012"))) {
            activity.findViewById<View>(R.id.sort_by).performClick()
            waitFor { fragment.childFragmentManager.fragments.any { it is WallpaperSortFragment && it.view != null } }
            fragment.childFragmentManager.fragments.single().requireView().findViewById<View>(row).performClick()
            // Both conditions must hold, so the wait covers the sheet closing and the grid
            // reordering.
            waitFor { fragment.childFragmentManager.fragments.isEmpty() && grid.ids().first() == expected.second }
            assertEquals(expected.first, AppPreferences.getInstance(app).getSortBy())
        }
    }

    @Test
    fun aGridWhoseViewIsCreatedAgainShowsItsWallpapersAndOpensTheSortSheet() {
        val activity = start()
        val fragment = activity.supportFragmentManager.fragments.single()
        // Detaching and reattaching destroys the view; the wait checks that the new RecyclerView
        // gets an adapter and all 12 rows again.
        activity.supportFragmentManager.recreateView(fragment)
        waitFor { activity.list.adapter != null && activity.list.ids().size == 12 }
        activity.findViewById<View>(R.id.sort_by).performClick()
        waitFor { fragment.childFragmentManager.fragments.any { it is WallpaperSortFragment } }
    }

    @Test
    fun paginationShowsOnePageAtATimeAndTheLastPageHoldsTheRest() {
        seeded()
        addImages(23)
        // commit() writes synchronously, so pagination is on before the activity reads the
        // preference.
        AppPreferences.getInstance(app).preferences.edit().putBoolean("key_pagination", true).commit()
        val activity = start()
        val grid = activity.list
        val pager = activity.findViewById<ViewPager2>(R.id.pager)
        // 35 rows split into pages of 30: the grid shows the first 30 and the pager holds 2 page
        // buttons.
        waitFor { grid.ids().size == 30 && pager.adapter!!.itemCount == 2 }
        assertTrue(activity.findViewById<View>(R.id.pagination_layout).isShown)
        (pager.getChildAt(0) as RecyclerView).row(1).performClick()
        // Picking the second page leaves the remaining 5 rows.
        waitFor { grid.ids().size == 5 }
        assertTrue((pager.getChildAt(0) as RecyclerView).row(1).isSelected)
    }

    @Test
    fun categoriesShowTheirCountsAndOpenTheCategoryUnderItsSlidingAppBar() {
        seeded()
        addImages(12, categoryId = "cat_portraits")
        val activity = start()
        activity.tab(R.id.nav_categories)
        val first = activity.list.row(0)
        // The first category is expected to be portraits: 3 seeded rows plus the 12 added make 15.
        waitFor { first.findViewById<TextView>(R.id.category_count).text == "15 wallpapers" }
        first.performClick()
        // The shadow only records started intents, so the test builds CategoryActivity itself from
        // the recorded one.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CategoryActivity::class.java.name, intent.component!!.className)

        val category = Robolectric.buildActivity(CategoryActivity::class.java, intent).setup().get()
        assertEquals("Portraits", category.title)
        val grid = category.list
        waitFor { grid.ids().size == 15 }
        assertTrue(grid.ids().containsAll(listOf("1001", "1002", "1003")))
        grid.row(0)
        grid.scrollBy(0, 200)
        // Scrolling the grid should slide the app bar up, which shows as a negative translationY.
        waitFor { category.findViewById<View>(R.id.app_bar_layout).translationY < 0 }
    }

    @Test
    fun favouritesSelectionTogglesAndDeletesOnlyTheSelected() {
        val dao = seeded().imageDao()
        // Each favourite timestamp equals its id's number, so the list runs newest first: 1003,
        // 1002, 1001.
        offMain { listOf("1001", "1002", "1003").forEach { dao.updateFavourite(it, true, it.toLong()) } }
        val fragment = start().let { it.tab(R.id.nav_favorites)!! }
        val list = fragment.binding.recyclerView
        waitFor { list.ids() == listOf("1003", "1002", "1001") }
        list.row(0).performLongClick()
        waitFor { fragment.getAdapter().isSelectionMode }
        // The long click selected 1003 and this selects 1002; tapping row 2 twice selects 1001 and
        // clears it again, leaving two.
        list.row(1).performClick()
        list.row(2).performClick()
        list.row(2).performClick()
        assertEquals(setOf("1003", "1002"), fragment.getAdapter().selectedWallpaperIds!!.keys)
        // actionMode is private, so it is read by reflection; its title shows the selected count.
        val mode = SelectableImageFragment::class.java.getDeclaredField("actionMode").apply { isAccessible = true }.get(fragment) as ActionMode
        assertEquals("2", mode.title)

        fragment.onActionItemClicked(mode, RoboMenuItem(R.id.action_delete))
        waitFor { list.ids() == listOf("1001") && !fragment.getAdapter().isSelectionMode }
        // Deleting from favourites only clears the flag: the rows stay, and findImage still finds
        // them.
        assertEquals(listOf(false, false, true), offMain { listOf("1003", "1002", "1001").map { dao.findImage(it)!!.isFavourite } })
    }

    @Test
    fun downloadsDeleteOnlyTheSelected() {
        val dao = seeded().imageDao()
        // Download timestamps put 1002 ahead of 1001.
        offMain { listOf("1001", "1002").forEach { dao.updateDownloaded(it, true, it.toLong()) } }
        val fragment = start().let { it.tab(R.id.nav_downloads)!! }
        val list = fragment.binding.recyclerView
        waitFor { list.ids() == listOf("1002", "1001") }
        list.row(0).performLongClick()
        waitFor { fragment.getAdapter().isSelectionMode }
        fragment.onActionItemClicked(
            SelectableImageFragment::class.java.getDeclaredField("actionMode").apply { isAccessible = true }.get(fragment) as ActionMode,
            RoboMenuItem(R.id.action_delete)
        )
        waitFor { list.ids() == listOf("1001") }
        // The deleted download stays in the database with its downloaded flag cleared.
        assertFalse(offMain { dao.findImage("1002")!!.isDownloaded })
    }

    @Test
    fun tappingAWallpaperOpensThePreviewOrForAVideoTheVideoPreview() {
        val activity = start()
        val fragment = activity.supportFragmentManager.fragments.single() as SelectableImageFragment
        val grid = activity.list
        waitFor { grid.ids().size == 12 }
        // In the seeded order, position 0 is expected to be a video and position 3 a still.
        for ((position, preview) in listOf(0 to VideoPreviewActivity::class.java, 3 to PreviewActivity::class.java)) {
            // Reset before each tap so both passes start from the same fragment state.
            fragment.isNavigating = false
            grid.row(position).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(preview.name, intent.component!!.className)
            assertEquals(grid.ids()[position], intent.getParcelableExtra<ImageItem>("key_image")!!.imageId)
            assertTrue(intent.hasExtra("key_allow_animation"))
        }
    }
}
