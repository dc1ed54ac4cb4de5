package com.renvora.app.wallpaper

import android.os.Looper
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
import java.io.File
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

    /**
     * Makes Glide load [file] for every address: the catalogue's own addresses can't be read here
     * (no key), so a job's success is shown on a file the test provides.
     */
    fun serveImagesFrom(file: File) {
        Glide.get(app).registry.prepend(String::class.java, File::class.java, object : ModelLoaderFactory<String, File> {
            override fun build(factory: MultiModelLoaderFactory) = object : ModelLoader<String, File> {
                override fun handles(model: String) = true
                override fun buildLoadData(model: String, width: Int, height: Int, options: Options) =
                    ModelLoader.LoadData(ObjectKey(model), object : DataFetcher<File> {
                        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in File>) = callback.onDataReady(file)
                        override fun cleanup() {}
                        override fun cancel() {}
                        override fun getDataClass() = File::class.java
                        override fun getDataSource() = DataSource.LOCAL
                    })
            }

            override fun teardown() {}
        })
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
