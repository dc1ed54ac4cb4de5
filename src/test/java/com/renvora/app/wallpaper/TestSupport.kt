package com.renvora.app.wallpaper

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.test.core.app.ApplicationProvider
import app.ads.AdManager
import app.ads.AdmobInterstitial
import app.ads.UnityInterstitial
import app.wallpaper.db.AppPreferences
import app.wallpaper.db.DatabaseStatus
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import com.renvora.app.wallpaper.db.AppDatabase
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import storage.AutoWallpaperRepository
import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import java.io.File
import java.time.Duration
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.Executors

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
        Glide.tearDown()
        WallpaperRecorder.set.clear()
    }

    @After
    fun closeDatabase() = resetSingletons()

    private fun clear(type: Class<*>, name: String, close: Boolean = false) {
        val field = type.getDeclaredField(name).apply { isAccessible = true }
        if (close) (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }

    val database: AppDatabase get() = AppDatabase.getInstance(app)

    /**
     * Runs the main looper, its clock moving on as time passes (delayed work and animations), until
     * [condition] holds, letting background work go on meanwhile.
     */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.nanoTime() + seconds * 1_000_000_000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.nanoTime() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /**
     * Makes Glide load [file] for every address: the catalogue's own addresses can't be read here
     * (no key), so a job's success is shown on a file the test provides.
     */
    fun serveImagesFrom(file: File) {
        Glide.get(app).registry.prepend(String::class.java, InputStream::class.java, object : ModelLoaderFactory<String, InputStream> {
            override fun build(factory: MultiModelLoaderFactory) = object : ModelLoader<String, InputStream> {
                override fun handles(model: String) = true
                override fun buildLoadData(model: String, width: Int, height: Int, options: Options) =
                    ModelLoader.LoadData(ObjectKey(model), object : DataFetcher<InputStream> {
                        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) =
                            callback.onDataReady(file.inputStream())
                        override fun cleanup() {}
                        override fun cancel() {}
                        override fun getDataClass() = InputStream::class.java
                        override fun getDataSource() = DataSource.LOCAL
                    })
            }

            override fun teardown() {}
        })
    }

    /** Destroys [fragment]'s view and creates it again, as coming back from the back stack does. */
    fun FragmentManager.recreateView(fragment: Fragment) {
        beginTransaction().detach(fragment).commitNow()
        beginTransaction().attach(fragment).commitNow()
    }

    /** Runs [block] on a background thread, as Room asks, and returns its result. */
    fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().let { executor ->
        try { executor.submit(block).get() } finally { executor.shutdown() }
    }

    /** Opens the database, seeds it from the bundled files and waits until every image is in. */
    fun seeded(): AppDatabase {
        val db = database
        waitFor { !DatabaseStatus.isDatabaseInitializing && offMain { db.imageDao().getImageById("1012") } != null }
        return db
    }
}

/**
 * Keeps the pictures set as wallpaper, for every test (robolectric.properties): Robolectric
 * 4.18.1's own shadow names android.app.wallpaper.WallpaperDescription, which SDK 35 lacks.
 */
@Implements(WallpaperManager::class)
class WallpaperRecorder {
    @Implementation
    fun setStream(data: InputStream, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int =
        setBitmap(BitmapFactory.decodeStream(data), visibleCropHint, allowBackup, which)

    @Implementation
    fun setBitmap(bitmap: Bitmap, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
        listOf(WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK).filter { which and it != 0 }.forEach { set[it] = bitmap }
        return 1
    }

    companion object {
        val set = ConcurrentHashMap<Int, Bitmap>()
    }
}
