package com.renvora.app.wallpaper

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.ads.AdManager
import app.ads.AdmobInterstitial
import app.ads.UnityInterstitial
import app.wallpaper.db.AppPreferences
import app.wallpaper.db.DatabaseStatus
import com.renvora.app.wallpaper.db.AppDatabase
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import storage.AutoWallpaperRepository

/**
 * Robolectric keeps static state between tests, while every test gets a new application and new
 * files: the app's singletons are dropped before and after each test.
 */
abstract class AppTest {
    val app: MainApplication get() = ApplicationProvider.getApplicationContext()

    @Before
    fun resetSingletons() {
        clear(AppDatabase::class.java, "instance", close = true)
        listOf(AppPreferences::class.java, AutoWallpaperRepository::class.java, AdManager::class.java,
            AdmobInterstitial::class.java, UnityInterstitial::class.java).forEach { clear(it, "instance") }
        DatabaseStatus.isDatabaseInitializing = false
    }

    @After
    fun closeDatabase() = resetSingletons()

    private fun clear(type: Class<*>, name: String, close: Boolean = false) {
        val field = type.getDeclaredField(name).apply { isAccessible = true }
        if (close) (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }

    val database: AppDatabase get() = AppDatabase.getInstance(app)

    /** Runs the main looper until [condition] holds, letting background work go on meanwhile. */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Opens the database, seeds it from the bundled files and waits until every image is in. */
    fun seeded(): AppDatabase {
        val db = database
        db.openHelper.writableDatabase
        waitFor { !DatabaseStatus.isDatabaseInitializing && db.imageDao().getImageById("1012") != null }
        return db
    }
}
