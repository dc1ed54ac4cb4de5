/*
 * Shows one category, read from the key_category intent extra. Its name becomes the title and its
 * id creates the pager fragment.
 */
package com.renvora.app.wallpaper.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.wallpaper.click.CategoryPagerFragment
import app.wallpaper.db.CategoryItem
import com.renvora.app.wallpaper.genshin.R

/** One category's wallpapers under an app bar with its name. */
class CategoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The cast throws if the extra is missing or is not a CategoryItem.
        val category = intent.getSerializableExtra("key_category") as CategoryItem
        title = category.name
        // After recreation the fragment manager restores the pager itself; adding it again here
        // would place a second one in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, CategoryPagerFragment.newInstance(category.id))
                .commit()
        }
    }

    /**
     * Up only finishes, returning to whatever started this activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
