/*
 * Launches the app through its launcher intent under Robolectric with native graphics. It checks
 * that the home grid fills with 12 seeded wallpapers under a single pager fragment, then saves a
 * 1080x1920 picture of the screen. Next it selects each bottom navigation item in turn. After each
 * selection it waits until the one hosted fragment has the expected class and a created view, then
 * compares the activity title with the menu item's title.
 */
package com.renvora.app.wallpaper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.click.CategoryListFragment
import app.wallpaper.click.CategoryPagerFragment
import app.wallpaper.click.FavoritesFragment
import app.wallpaper.click.SettingsFragment
import app.wallpaper.click.WallpaperListFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvora.app.wallpaper.genshin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app as a phone does and saves what the screen shows as target/start-screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest : AppTest() {

    @Test
    fun launcherStartsWithTheSeededGridAndEachTabOpensItsScreen() {
        // The intent comes from the package manager, so the test starts whichever activity the
        // manifest declares as launcher instead of naming one.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible before the views
        // are queried.
        val activity = Robolectric.buildActivity(type, launch).setup().get() as AppCompatActivity
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // waitFor keeps the main looper running until seeding has filled the adapter with 12
        // items.
        waitFor { grid.adapter!!.itemCount == 12 }
        assertTrue(activity.supportFragmentManager.fragments.single() is CategoryPagerFragment)
        saveScreen(activity)

        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Home is the last entry, so every selection switches to a different screen and the loop
        // ends back on the starting tab.
        mapOf(
            R.id.nav_categories to CategoryListFragment::class.java,
            R.id.nav_favorites to FavoritesFragment::class.java,
            R.id.nav_downloads to WallpaperListFragment::class.java,
            R.id.nav_settings to SettingsFragment::class.java,
            R.id.nav_home to CategoryPagerFragment::class.java
        ).forEach { (item, fragment) ->
            navigation.selectedItemId = item
            // single() fails if a switch leaves two fragments hosted, and the view check makes
            // sure the fragment's view exists before the title is compared.
            waitFor { activity.supportFragmentManager.fragments.single().let { fragment.isInstance(it) && it.view != null } }
            assertEquals(navigation.menu.findItem(item).title, activity.title)
        }
    }

    private fun saveScreen(activity: Activity) {
        val root = activity.window.decorView
        // The decor view gets an exact 1080x1920 size and is laid out before drawing, so the view
        // tree matches the bitmap it draws into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        try {
            val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target").mkdirs()
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Throwable) {
            // A host that cannot draw: the visible texts instead.
            println(visibleTexts(root).joinToString("\n"))
        }
    }

    /**
     * Walks the tree depth first; a view that is not VISIBLE drops its whole subtree, so a GONE
     * layout holding a TextView adds no text.
     */
    private fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
