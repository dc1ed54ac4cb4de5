/*
 * Tests the settings tab and the automatic wallpaper changer. The cases are the theme dialog, the
 * pagination switch, the about row and external links, and the changer screen's switch, interval,
 * source and selections. They also cover the alarm scheduler and the alarm receiver that sets a
 * wallpaper. Settings rows are reached by starting MainActivity and selecting the settings tab.
 * Changer lists are awaited until their adapters hold the expected row count, then laid out by
 * hand so view holders exist to click. State is checked in the default shared preferences, the
 * shadow AlarmManager, the selection table read through selections(), filesDir/log.txt and
 * WallpaperRecorder.
 */
package com.renvora.app.wallpaper

import alarm.AlarmScheduler
import android.app.AlarmManager
import android.app.WallpaperManager
import android.app.WallpaperManager.FLAG_LOCK
import android.app.WallpaperManager.FLAG_SYSTEM
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.*
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.click.*
import app.wallpaper.viewmodel.AutoWallpaperViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.renvora.app.wallpaper.activity.AutoWallpaperChangerActivity
import com.renvora.app.wallpaper.activity.MainActivity
import com.renvora.app.wallpaper.genshin.R
import com.renvora.app.wallpaper.service.AlarmReceiver
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import storage.AutoWallpaperSelection
import java.io.File

/**
 * NATIVE graphics gives the served picture and the wallpapers that get set real pixels to check.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsAndChangerTest : AppTest() {
    /**
     * The default shared preferences file, named after the package and read fresh at each use.
     */
    private val prefs get() = app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE)
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val dao get() = database.wallpaperDao()

    /**
     * The default night mode is static in AppCompatDelegate and would otherwise carry into later
     * tests.
     */
    @After fun resetTheme() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Starts MainActivity and switches to the settings tab, returning once that tab's fragment has
     * a view.
     */
    private fun settings() = Robolectric.buildActivity(MainActivity::class.java).setup().also { it.tab(R.id.nav_settings) }

    private fun ActivityController<MainActivity>.tab(item: Int) {
        get().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item
        // Only one fragment is attached at a time, so the single one is the tab just selected.
        waitFor { get().supportFragmentManager.fragments.single().view != null }
    }

    /**
     * Clicks, then drains the main looper so that dialogs and started activities are in place.
     */
    private fun ActivityController<MainActivity>.click(id: Int) = get().findViewById<View>(id).performClick().also { idle() }

    private fun dialog() = ShadowDialog.getLatestDialog()

    /**
     * A null intent starts the changer without extras, like a fresh launch.
     */
    private fun changer(intent: Intent? = null) =
        Robolectric.buildActivity(AutoWallpaperChangerActivity::class.java, intent).setup().get()

    /** The changer's list once it holds [count] rows, laid out so that its rows can be tapped. */
    private fun list(changer: AutoWallpaperChangerActivity, count: Int): Pair<BaseListFragment, RecyclerView> {
        var fragment: BaseListFragment? = null
        waitFor {
            // Looked up on each poll because the fragment in the container changes when the source
            // changes.
            fragment = changer.supportFragmentManager.findFragmentById(R.id.auto_list_container) as BaseListFragment?
            fragment?.view != null && fragment!!.binding.recyclerView.adapter!!.itemCount == count
        }
        // A RecyclerView creates no view holders until it is laid out, so the window is measured
        // and laid out at 1080x1920 by hand.
        changer.window.decorView.run {
            measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        return fragment!! to fragment!!.binding.recyclerView
    }

    private fun RecyclerView.card(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView as MaterialCardView

    /**
     * Image or category ids saved under one selection type, sorted so comparisons ignore insert
     * order.
     */
    private fun selections(type: Int) = offMain { dao.getByType(type).map { it.imageId }.sorted() }

    /**
     * The non-blank lines of filesDir/log.txt, or an empty list if the file does not exist yet.
     */
    private fun logLines() = File(app.filesDir, "log.txt").takeIf { it.exists() }?.readLines()?.filter { it.isNotBlank() }.orEmpty()

    /** Serves a 300x100 picture of red, green and blue thirds for every address. */
    private fun servePicture() {
        val picture = File(app.cacheDir, "picture.png")
        val bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)
        // Red, green and blue fill x 0-100, 100-200 and 200-300 across the full height of 100.
        listOf(Color.RED, Color.GREEN, Color.BLUE).forEachIndexed { i, color ->
            Canvas(bitmap).drawRect(i * 100f, 0f, i * 100f + 100f, 100f, Paint().apply { this.color = color })
        }
        picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        serveImagesFrom(picture)
    }

    @Test
    fun themeDialogSavesAndAppliesTheChoiceAndTheNextStartAppliesItAgain() {
        settings().click(R.id.theme)
        val dialog = dialog()
        // Dark saves 2, which equals AppCompatDelegate.MODE_NIGHT_YES, so the stored value is the
        // night-mode constant itself.
        dialog.findViewById<View>(R.id.theme_dark).performClick()
        idle()
        // Picking an option closes the dialog.
        assertFalse(dialog.isShowing)
        assertEquals(2, prefs.getInt("key_theme", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // Night mode is reset, then the app's onCreate reads key_theme and applies it again.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun themeDialogShowsTheCurrentThemeInBoldAndLightAndSystemSaveTheirValues() {
        prefs.edit().putInt("key_theme", 2).commit()
        val main = settings()
        // Each step gives the label that should be bold, the row to click and the value it should
        // save. Starting from dark (2), light saves 1 and system saves -1
        // (MODE_NIGHT_FOLLOW_SYSTEM); the last step only checks that system is bold.
        listOf(Triple(R.id.text_dark, R.id.theme_light, 1), Triple(R.id.text_light, R.id.theme_system, -1),
            Triple(R.id.text_system, null, 0)).forEach { (bold, row, value) ->
            main.click(R.id.theme)
            assertEquals(listOf(bold), listOf(R.id.text_light, R.id.text_dark, R.id.text_system).filter {
                // Bold can come either from the typeface or from the paint's fake-bold flag.
                dialog().findViewById<TextView>(it).run { typeface?.isBold == true || paint.isFakeBoldText }
            })
            // A null row ends the step before any click.
            dialog().findViewById<View>(row ?: return@forEach).performClick()
            idle()
            assertEquals(value, prefs.getInt("key_theme", 0))
            assertEquals(value, AppCompatDelegate.getDefaultNightMode())
        }
    }

    @Test
    fun paginationRowTogglesTheSwitchSavesItsNewStateAndTheTabShowsItAgain() {
        val main = settings()
        val switch = { main.get().findViewById<SwitchCompat>(R.id.pagination_switch) }
        main.click(R.id.pagination)
        // A click on the row, not on the switch, flips the switch and saves key_pagination.
        assertTrue(switch().isChecked)
        assertTrue(prefs.getBoolean("key_pagination", false))
        // Leaving the tab and returning builds it again from the saved value.
        main.tab(R.id.nav_home)
        main.tab(R.id.nav_settings)
        assertTrue(switch().isChecked)
        main.click(R.id.pagination)
        assertFalse(switch().isChecked)
        assertFalse(prefs.getBoolean("key_pagination", true))
        // The same screen's view created again gets its listeners too.
        main.get().supportFragmentManager.run { recreateView(fragments.single()) }
        main.click(R.id.pagination)
        assertTrue(switch().isChecked)
    }

    @Test
    fun aboutRowShowsTheVersion() {
        settings().click(R.id.about)
        assertEquals("Version 1.0.0", dialog().findViewById<TextView>(R.id.version).text.toString())
    }

    @Test
    fun rateShareMoreAppsAndPrivacyPolicyOpenTheirPages() {
        val main = settings()
        // Clicks a row and takes the activity that it started.
        val open = { id: Int -> main.click(id); shadowOf(app).nextStartedActivity }
        open(R.id.rate).let {
            // Store links go to the store app's package with ACTION_VIEW.
            assertEquals("com.android.vending", it.`package`)
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertTrue(it.dataString!!.startsWith("https://play.google.com/store/apps/details?id="))
        }
        open(R.id.share).let {
            // Share wraps an ACTION_SEND whose subject is the app name and whose text is a
            // recommendation followed by the store link.
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            val send = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT))
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(app.getString(R.string.recommend_you) + " https://play.google.com/"))
        }
        open(R.id.more_app).let {
            assertEquals("com.android.vending", it.`package`)
            assertEquals("https://play.google.com/store/apps/developer?id=" + app.getString(R.string.dev_id), it.dataString)
        }
        open(R.id.privacy_policy).let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://wallpapers.example/genshin/privacy_policy.html", it.dataString)
        }
    }

    @Test
    fun withoutAnAppForThemStoreLinksShowTheNoStoreToastAndShareAndPrivacyFailQuietly() {
        val main = settings()
        // Makes startActivity throw ActivityNotFoundException when no activity resolves the
        // intent.
        shadowOf(app).checkActivities(true)
        listOf(R.id.rate, R.id.more_app).forEachIndexed { i, id ->
            main.click(id)
            // Rate and more apps each add one toast with the no-store text.
            assertEquals(i + 1, ShadowToast.shownToastCount())
            assertEquals(app.getString(R.string.unable_to_find_market_app), ShadowToast.getTextOfLatestToast())
        }
        main.click(R.id.share)
        main.click(R.id.privacy_policy)
        // Share and privacy policy add no toast, so the count stays at 2, and nothing was started.
        assertEquals(2, ShadowToast.shownToastCount())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun autoWallpaperRowOpensTheChangerWhichSavesItsSwitchIntervalSourceAndSelections() {
        val main = settings()
        // Seeded once the settings screen is up and before the changer opens.
        seeded()
        main.click(R.id.auto_wallpaper)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AutoWallpaperChangerActivity::class.java.name, intent.component!!.className)
        var changer = changer(intent)
        // A fresh changer defaults to the favourites source, an empty list in selection mode, and
        // a one-hour interval.
        assertTrue(changer.findViewById<RadioButton>(R.id.source_favorites).isChecked)
        assertTrue(list(changer, 0).first.let { it is FavoritesFragment && it.isAutoSelection })
        assertEquals("Every 1 hours", changer.findViewById<TextView>(R.id.interval_value).text.toString())

        changer.findViewById<SwitchCompat>(R.id.auto_switch).performClick()
        assertTrue(prefs.getBoolean("auto_wallpaper_changer", false))
        // Turning the changer on schedules one repeating alarm of 60 minutes.
        assertEquals(60 * 60_000L, alarms.scheduledAlarms.single().interval)

        changer.findViewById<View>(R.id.interval_row).performClick()
        idle()
        (dialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        idle()
        assertEquals(0, prefs.getInt("time_interval_index", -1))
        assertEquals(15 * 60_000L, alarms.scheduledAlarms.single().interval)
        assertEquals("Every 15 minutes", changer.findViewById<TextView>(R.id.interval_value).text.toString())

        changer.findViewById<RadioButton>(R.id.source_categories).performClick()
        idle()
        // The categories source stores type 3 and lists the seed's 4 categories.
        assertEquals(3, prefs.getInt("auto_wallpaper_type", 0))
        var (fragment, rows) = list(changer, 4)
        assertTrue(fragment is CategoryListFragment && fragment.isAutoSelection)
        assertEquals(listOf("cat_portraits"), selections(3)) // the seed's first category
        rows.card(1).performClick() // Scenery on
        rows.card(0).performClick() // Portraits off
        // Selections are written in the background, so the test polls for them.
        waitFor { selections(3) == listOf("cat_scenery") }

        // A new changer instance restores the source, the checked cards and the switch from
        // storage.
        changer = changer()
        assertTrue(changer.findViewById<RadioButton>(R.id.source_categories).isChecked)
        rows = list(changer, 4).second
        waitFor { rows.card(1).isChecked && !rows.card(0).isChecked }
        val switch = changer.findViewById<SwitchCompat>(R.id.auto_switch)
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(prefs.getBoolean("auto_wallpaper_changer", true))
        // Turning the changer off clears the pref and cancels the alarm.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun favouritesAndDownloadsListsSaveTappedImagesAndShowThemSelectedAgain() {
        seeded()
        offMain {
            // Favourite times are 1001=1 and 1002=2; download times are 1004=2 and 1005=1.
            database.imageDao().run { updateFavourite("1001", true, 1); updateFavourite("1002", true, 2) }
            database.imageDao().run { updateDownloaded("1004", true, 2); updateDownloaded("1005", true, 1) }
        }
        // Type 1 is favourites and type 2 is downloads. Row 1 holds the older item in each list,
        // 1001 (time 1) and 1005 (time 1), so both lists put the newest first.
        listOf(Triple(1, R.id.source_favorites, "1001"), Triple(2, R.id.source_downloads, "1005")).forEach { (type, source, id) ->
            var changer = changer()
            changer.findViewById<RadioButton>(source).performClick()
            idle()
            var (fragment, rows) = list(changer, 2)
            assertTrue(fragment.isAutoSelection)
            assertTrue((if (type == 1) FavoritesFragment::class.java else WallpaperListFragment::class.java).isInstance(fragment))
            // Tapping a card saves only that image under the source's type.
            rows.card(1).performClick()
            waitFor { selections(type) == listOf(id) }

            changer = changer()
            rows = list(changer, 2).second
            // A new changer shows the saved image checked, and tapping it again removes the
            // selection.
            waitFor { rows.card(1).isChecked && !rows.card(0).isChecked }
            rows.card(1).performClick()
            waitFor { selections(type).isEmpty() }
        }
    }

    @Test
    fun viewModelSavesAndPublishesOnlyAChangedSource() {
        val viewModel = AutoWallpaperViewModel(app)
        val seen = mutableListOf<Int>()
        viewModel.autoWallpaperType.observeForever { seen += it }
        viewModel.setAutoWallpaperType(1)
        viewModel.setAutoWallpaperType(3)
        idle()
        // Setting 1 and then 3 publishes both values and saves 3 under auto_wallpaper_type.
        assertEquals(listOf(1, 3), seen)
        assertEquals(3, prefs.getInt("auto_wallpaper_type", 0))
    }

    @Test
    fun schedulerRepeatsTheAlarmAtTheChosenIntervalCancelsItWhenOffAndBootOrUpdateSchedulesAgain() {
        prefs.edit().putBoolean("auto_wallpaper_changer", true).putInt("time_interval_index", 4).commit()
        val now = System.currentTimeMillis()
        AlarmScheduler.schedule(app)
        val alarm = alarms.scheduledAlarms.single()
        // Index 4 gives a 360-minute interval.
        assertEquals(360 * 60_000L, alarm.interval)
        // The first trigger is one interval from now, with 5 s of slack for the time the call
        // takes.
        assertTrue(alarm.triggerAtTime - now in alarm.interval..alarm.interval + 5_000)
        // The alarm sends the package's ALARM action to AlarmReceiver.
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals("com.renvora.app.wallpaper.genshin.ALARM", fired.action)
        assertEquals(AlarmReceiver::class.java.name, fired.component!!.className)

        // The same holds for boot and for package replacement: scheduling while off leaves no
        // alarm, and the broadcast while on schedules one again at 360 minutes.
        listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED).forEach { action ->
            prefs.edit().putBoolean("auto_wallpaper_changer", false).commit()
            AlarmScheduler.schedule(app)
            assertTrue(alarms.scheduledAlarms.isEmpty())
            prefs.edit().putBoolean("auto_wallpaper_changer", true).commit()
            app.sendBroadcast(Intent(action).setPackage(app.packageName))
            idle()
            assertEquals(360 * 60_000L, alarms.scheduledAlarms.single().interval)
        }
    }

    @Test
    fun alarmSetsASelectedFavouriteCroppedToTheScreenOnHomeAndLockAndLogsIt() {
        seeded()
        // One favourite selection, type 1, for image 1001.
        offMain { dao.insert(AutoWallpaperSelection(0, 1, "1001")) }
        servePicture()
        prefs.edit().putBoolean("auto_wallpaper_changer", true).commit()
        AlarmScheduler.schedule(app)
        // Fires the scheduled alarm directly instead of waiting out the interval.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        waitFor { logLines().isNotEmpty() }
        // The change writes one log line naming the chosen image.
        assertTrue(logLines().single().contains("id=1001,"))

        // On a 1080x1920 screen, for example, the picture scaled to 1920 high is 5760 wide with
        // green from 1920 to 3840. The centred 1296-wide strip spans 2232 to 3528, so it lies
        // wholly in green.
        val screen = app.getSystemService(WindowManager::class.java).currentWindowMetrics.bounds
        // Home and lock each get a bitmap as tall as the screen and 1.2 times as wide.
        listOf(FLAG_SYSTEM, FLAG_LOCK).map { WallpaperRecorder.set[it]!! }.forEach { bitmap ->
            assertEquals(screen.height(), bitmap.height)
            assertEquals((1.2f * screen.width()).toInt(), bitmap.width)
            // The picture's middle third fills the centred strip.
            listOf(2, bitmap.width / 2, bitmap.width - 3).map { bitmap.getPixel(it, bitmap.height / 2) }.forEach {
                assertTrue(Color.green(it) > 150 && Color.red(it) < 100 && Color.blue(it) < 100)
            }
        }
    }

    @Test
    fun alarmTakesTheSelectionOfItsModeLogsAFailedLoadAndNothingWithoutASelectionOrForAnUnknownMode() {
        seeded()
        offMain {
            // Type 2 gets download 1004, type 3's seeded cat_portraits is replaced by cat_scenery,
            // and type 1 gets nothing.
            dao.insert(AutoWallpaperSelection(0, 2, "1004"))
            dao.delete(3, "cat_portraits")
            dao.insert(AutoWallpaperSelection(0, 3, "cat_scenery"))
        }
        /** The broadcast ends, and its result comes back, only once the receiver's work is done. */
        fun alarm(type: Int, on: Boolean = true): List<String> {
            // Counts the lines beforehand, so only the lines this alarm adds are returned.
            val before = logLines().size
            // Commits the switch state and source type that the receiver reads.
            prefs.edit().putBoolean("auto_wallpaper_changer", on).putInt("auto_wallpaper_type", type).commit()
            var done = false
            app.sendOrderedBroadcast(Intent("com.renvora.app.wallpaper.genshin.ALARM").setPackage(app.packageName), null,
                object : BroadcastReceiver() { override fun onReceive(context: Context, intent: Intent) { done = true } }, null, 0, null, null)
            waitFor { done }
            return logLines().drop(before)
        }
        // Mode 2 takes the download; its catalogue address can't be read, the line is still written.
        assertTrue(alarm(2).single().contains("id=1004,"))
        // No wallpaper was set, because the image could not be loaded.
        assertNull(WallpaperRecorder.set[FLAG_SYSTEM])
        // Mode 3 takes an image of the selected category.
        servePicture()
        assertTrue(alarm(3).single().contains("categoryId=cat_scenery,"))
        // With the picture served, mode 3 sets a wallpaper.
        assertNotNull(WallpaperRecorder.set[FLAG_SYSTEM])
        // No favourite selected, an unknown mode, the changer off: nothing.
        assertEquals(emptyList<String>(), alarm(1))
        // Type 4 matches no source, and the last call runs with the changer off, so neither writes
        // a line.
        assertEquals(emptyList<String>(), alarm(4))
        assertEquals(emptyList<String>(), alarm(3, on = false))
    }
}
