/*
 * Hosts the bottom navigation and swaps one fragment into fragment_container for each selected
 * item, titling the activity after that item. At creation it has both interstitial ad objects load
 * their preferences with this activity. It then keeps their isInResumeState flags in step with its
 * own onResume and onPause. On a fresh start it shows the home tab; after recreation it leaves the
 * restored fragment in place.
 */
package com.renvora.app.wallpaper.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.ads.AdManager
import app.wallpaper.click.CategoryListFragment
import app.wallpaper.click.CategoryPagerFragment
import app.wallpaper.click.FavoritesFragment
import app.wallpaper.click.SettingsFragment
import app.wallpaper.click.WallpaperListFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvora.app.wallpaper.genshin.R

/** The launcher: the home grid, categories, favourites, downloads and settings under a bottom navigation. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        AdManager.getInstance().admobInterstitial.loadPrefs(this)
        AdManager.getInstance().unityInterstitial.loadPrefs(this)
        val navigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        navigation.setOnItemSelectedListener { item -> showTab(item) }
        // Only a fresh start selects home; after recreation no tab is replaced.
        if (savedInstanceState == null) showTab(navigation.menu.findItem(R.id.nav_home))
    }

    private fun showTab(item: MenuItem): Boolean {
        // Any id not listed, nav_home among them, opens the pager with an empty category id.
        val fragment = when (item.itemId) {
            R.id.nav_categories -> CategoryListFragment()
            R.id.nav_favorites -> FavoritesFragment()
            R.id.nav_downloads -> WallpaperListFragment()
            R.id.nav_settings -> SettingsFragment()
            else -> CategoryPagerFragment.newInstance("")
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        title = item.title
        // Returning true tells the navigation view to mark the item as selected.
        return true
    }

    override fun onResume() {
        super.onResume()
        setResumeState(true)
    }

    override fun onPause() {
        super.onPause()
        setResumeState(false)
    }

    /**
     * Both interstitials get the same flag, so while the activity is paused neither sees it as
     * resumed.
     */
    private fun setResumeState(resumed: Boolean) {
        AdManager.getInstance().admobInterstitial.isInResumeState = resumed
        AdManager.getInstance().unityInterstitial.isInResumeState = resumed
    }
}
