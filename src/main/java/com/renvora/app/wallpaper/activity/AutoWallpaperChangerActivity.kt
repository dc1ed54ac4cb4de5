/*
 * Lets the user turn the automatic wallpaper changer on or off, pick its source and set its
 * interval. The switch and interval handlers each write their preference, update the view model's
 * LiveData and then call AlarmScheduler.schedule. The source radio group and the source list are
 * tied together through autoWallpaperType: checking a button hands a type to the view model, and
 * the observer of that type replaces the list in the container. The interval is stored as an index
 * into AlarmScheduler.INTERVAL_MINUTES, and its labels are built from that same array.
 */
package com.renvora.app.wallpaper.activity

import alarm.AlarmScheduler
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import app.wallpaper.click.CategoryListFragment
import app.wallpaper.click.FavoritesFragment
import app.wallpaper.click.WallpaperListFragment
import app.wallpaper.viewmodel.AutoWallpaperViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvora.app.wallpaper.genshin.R

/**
 * The automatic wallpaper changer: on or off, its source (1 favourites, 2 downloads,
 * 3 categories) with the source's list to pick from, and its interval.
 */
class AutoWallpaperChangerActivity : AppCompatActivity() {

    private val viewModel by lazy { ViewModelProvider(this).get(AutoWallpaperViewModel::class.java) }

    /**
     * Button ids in source order, so an index plus one is the source type: type 1 checks
     * source_favorites, and a checked id maps back with indexOf(id) + 1.
     */
    private val sourceIds = intArrayOf(R.id.source_favorites, R.id.source_downloads, R.id.source_categories)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_wallpaper)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val switch = findViewById<SwitchCompat>(R.id.auto_switch)
        // A null value counts as off.
        switch.isChecked = viewModel.autoWallpaperEnabled.value == true
        switch.setOnCheckedChangeListener { _, checked ->
            viewModel.preferences.preferences.edit { putBoolean("auto_wallpaper_changer", checked) }
            viewModel.autoWallpaperEnabled.value = checked
            AlarmScheduler.schedule(this)
        }

        val sources = findViewById<RadioGroup>(R.id.source_group)
        // Expects the stored type to be 1, 2 or 3 and the LiveData to hold a value; otherwise the
        // !! or the array index throws.
        sources.check(sourceIds[viewModel.autoWallpaperType.value!! - 1])
        sources.setOnCheckedChangeListener { _, id -> viewModel.setAutoWallpaperType(sourceIds.indexOf(id) + 1) }
        // The observer receives the current type when it starts and each later change, so the
        // first list and every switch of source both go through showSource.
        viewModel.autoWallpaperType.observe(this) { type -> showSource(type) }

        // Each label comes from the minutes value at the same index: 30 gives the minutes label
        // with 30, and 120 gives the hours label with 2.
        val labels = AlarmScheduler.INTERVAL_MINUTES.map { minutes ->
            if (minutes < 60) getString(R.string.interval_minutes, minutes) else getString(R.string.interval_hours, minutes / 60)
        }.toTypedArray()
        val intervalText = findViewById<TextView>(R.id.interval_value)
        // The stored index must lie within INTERVAL_MINUTES, since it indexes labels directly.
        viewModel.wallpaperInterval.observe(this) { index -> intervalText.text = labels[index] }
        findViewById<View>(R.id.interval_row).setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.interval)
                .setSingleChoiceItems(labels, viewModel.wallpaperInterval.value!!) { dialog, index ->
                    viewModel.preferences.preferences.edit { putInt("time_interval_index", index) }
                    viewModel.wallpaperInterval.value = index
                    AlarmScheduler.schedule(this)
                    dialog.dismiss()
                }
                .show()
        }
    }

    /** Opens the list of [type] in auto-selection mode, where taps choose the changer's images. */
    private fun showSource(type: Int) {
        // Any type other than 1 or 2 falls back to the category list.
        val fragment = when (type) {
            1 -> FavoritesFragment()
            2 -> WallpaperListFragment()
            else -> CategoryListFragment()
        }
        // The arguments are set before commit, so the fragment already has the flag when it is
        // created.
        fragment.arguments = bundleOf("key_auto_selection" to true)
        // replace removes the previous source's list, so the container holds one list at a time.
        supportFragmentManager.beginTransaction().replace(R.id.auto_list_container, fragment).commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
