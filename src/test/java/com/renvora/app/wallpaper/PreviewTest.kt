/*
 * Covers the image and video preview screens. The cases are loading with fallback, favourite
 * toggling, setting, saving and sharing the image, downloading a video with progress, handing over
 * to the live wallpaper, transitions, and the status handler. Each test opens a screen through
 * open(), which seeds the database, passes the chosen row in the intent and waits until the view
 * model has loaded its favourite state. The controller is kept so closeScreens can tear the screen
 * down afterwards. Images come from serveImagesFrom or a local HttpServer on a free loopback port.
 * Results are read from toasts, the shadow content resolver, notifications and WallpaperRecorder.
 */
package com.renvora.app.wallpaper

import android.app.Activity
import android.app.NotificationManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.transition.TransitionSet
import android.view.View
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import app.preview.AbstractPreviewActivity
import app.preview.CacheImageTarget
import app.preview.FullImageTarget
import app.wallpaper.db.AppPreferences
import app.wallpaper.db.ImageItem
import com.renvora.app.wallpaper.activity.PreviewActivity
import com.renvora.app.wallpaper.activity.VideoPreviewActivity
import com.renvora.app.wallpaper.genshin.R
import com.renvora.app.wallpaper.service.LiveWallpaperService
import com.renvora.app.wallpaper.views.PhotoSharedTransition
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.DownloadState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress

/**
 * NATIVE graphics gives bitmaps real pixels and lets them compress to real PNG data.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreviewTest : AppTest() {

    /**
     * Seeds the database and returns the row with this id; the !! fails the test if the seed lacks
     * it.
     */
    private fun item(id: String): ImageItem = seeded().imageDao().let { dao -> offMain { dao.findImage(id) }!! }

    /**
     * A solid red 60x120 PNG in the cache dir, handed to serveImagesFrom.
     */
    private fun servePicture() = serveImagesFrom(File(app.cacheDir, "picture.png").apply {
        outputStream().use { Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    })

    private val opened = mutableListOf<ActivityController<*>>()

    /** Closes this test's screens before its database goes, so none of them acts on the next test. */
    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    /**
     * animate sets key_allow_animation. A null id leaves key_image out, which makes the screen
     * finish.
     */
    private fun <T : AbstractPreviewActivity> open(type: Class<T>, id: String?, animate: Boolean = false): T {
        val intent = Intent(app, type).putExtra("key_allow_animation", animate)
        if (id != null) intent.putExtra("key_image", item(id))
        val activity = Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()
        // Waiting on favoriteState makes sure the screen has loaded its row before the test clicks
        // anything.
        if (id != null) waitFor { activity.viewModel.favoriteState.value != null }
        return activity
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Reads the stored flag from the database, not the screen's state.
     */
    private fun nowFavourite(id: String) = offMain { database.imageDao().findImage(id)!!.isFavourite }

    @Test
    fun imagePreviewFallsBackToTheSmallImageThenShowsTheFullOneAndATapTogglesTheControls() {
        val activity = open(PreviewActivity::class.java, "1001")
        // The first load fails (no key), as Glide reports to the target; the small and then the
        // full image come from this file.
        servePicture()
        CacheImageTarget(activity).onLoadFailed(null)
        // The fallback is finished when the image view has an image and the loading overlay is
        // gone.
        waitFor { activity.binding.imageView.hasImage() && activity.binding.loadingLayout.visibility == View.GONE }
        // The controls start hidden, and each tap on the image flips them.
        assertEquals(View.GONE, activity.binding.shareButton.visibility)
        activity.binding.imageView.performClick()
        assertEquals(View.VISIBLE, activity.binding.shareButton.visibility)
        activity.binding.imageView.performClick()
        assertEquals(View.GONE, activity.binding.shareButton.visibility)
        // A full image that fails after the small one still takes the overlay away.
        activity.fadeInOverlay()
        // fadeInOverlay above brings the overlay back first, so hiding it here is the work of the
        // failure handler.
        FullImageTarget(activity).onLoadFailed(null)
        waitFor { activity.binding.loadingLayout.visibility == View.GONE }

        // Without key_image the screen has nothing to show and finishes during setup.
        assertTrue(open(PreviewActivity::class.java, null).isFinishing)
    }

    @Test
    fun favouriteButtonTogglesTheFavouriteAndTheIconFollows() {
        val activity = open(PreviewActivity::class.java, "1001")
        activity.binding.favoriteButton.performClick()
        // Both the stored row and the button's selected state are polled, because the click's
        // write does not finish at once.
        waitFor { nowFavourite("1001") && activity.binding.favoriteButton.isSelected }
        activity.binding.favoriteButton.performClick()
        waitFor { !nowFavourite("1001") && !activity.binding.favoriteButton.isSelected }
    }

    @Test
    fun setAsWallpaperSetsTheChosenScreenOrReportsTheFailure() {
        val activity = open(PreviewActivity::class.java, "1001")
        // Opens the option sheet, waits until its fragment has a view, then taps the given option.
        fun choose(option: Int) {
            activity.binding.btnSetWallpaper.performClick()
            waitFor { activity.supportFragmentManager.findFragmentByTag("wallpaper_option")?.view != null }
            activity.supportFragmentManager.findFragmentByTag("wallpaper_option")!!.requireView().findViewById<View>(option).performClick()
        }
        // Without the key the catalogue image can't be loaded.
        choose(R.id.option_home)
        waitFor { toast() == "Could not set the wallpaper" }

        // From here images load, so the lock option succeeds.
        servePicture()
        choose(R.id.option_lock)
        // The loading overlay shows as soon as the option is picked, before the result arrives.
        assertEquals(View.VISIBLE, activity.binding.loadingLayout.visibility)
        waitFor { toast() == "Wallpaper set" }
        // Only the lock screen was set; the failed home attempt recorded nothing.
        assertEquals(setOf(WallpaperManager.FLAG_LOCK), WallpaperRecorder.set.keys)
    }

    @Test
    fun saveCopiesTheImageToPicturesAndReusesOrReplacesTheSavedCopy() {
        servePicture()
        // The shadow resolver records every insert, so the number of saved copies can be counted.
        val media = shadowOf(app.contentResolver)
        val activity = open(PreviewActivity::class.java, "1001")
        activity.binding.downloadButton.performClick()
        waitFor { toast()?.startsWith("Image saved to Pictures/Wallpapers/") == true }
        // Exactly one MediaStore insert, placed under Pictures/Wallpapers/.
        assertEquals("Pictures/Wallpapers/", media.insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        val saved = offMain { database.imageDao().findImage("1001")!! }
        // The row is marked downloaded, and its mediaUri opens to non-empty bytes.
        assertTrue(saved.isDownloaded)
        assertTrue(app.contentResolver.openInputStream(Uri.parse(saved.mediaUri))!!.use { it.readBytes() }.isNotEmpty())
        // Notification id 1000 announces the save.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1000))

        // A copy still in storage is reported again as it is, once the screen knows of it.
        waitFor { activity.viewModel.favoriteState.value?.mediaUri == saved.mediaUri }
        // Cleared so the next toast can only come from the second tap.
        ShadowToast.reset()
        activity.binding.downloadButton.performClick()
        waitFor { toast() != null }
        // The existing copy is reused, so there is still only one insert.
        assertEquals(1, media.insertStatements.size)

        // A deleted copy is saved again.
        app.contentResolver.delete(Uri.parse(saved.mediaUri), null, null)
        activity.binding.downloadButton.performClick()
        // After the delete, the tap inserts a second copy and the row's mediaUri moves to it.
        waitFor { media.insertStatements.size == 2 }
        waitFor { offMain { database.imageDao().findImage("1001")!!.mediaUri } != saved.mediaUri }
    }

    @Test
    fun shareWritesTheImageToTheCacheAndOpensTheChooser() {
        servePicture()
        open(PreviewActivity::class.java, "1001").binding.shareButton.performClick()
        // The chooser starts only after the image is written, so the test polls for it.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared stream is a content URI from the app's file provider, not a file path.
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.renvora.app.wallpaper.genshin.fileprovider", stream.authority)
    }

    @Test
    fun videoPreviewDownloadsAMissingVideoWithProgressThenPlaysAndSavesIt() {
        val activity = open(VideoPreviewActivity::class.java, "1010")
        // Without the key the video's address can't be read.
        waitFor { toast() == "Download failed" }

        // Port 0 picks a free port. The handler sends 10,000 zero bytes with a fixed length, so
        // the download knows the total for its percentages.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/video.mp4") { exchange ->
                exchange.sendResponseHeaders(200, 10_000)
                exchange.responseBody.use { it.write(ByteArray(10_000)) }
            }
            start()
        }
        val percents = mutableListOf<Int>()
        // Only status 192 carries key_download_percent, and the list keeps each reported percent
        // in order.
        activity.viewModel.statusEvents.observeForever { if (it.status == 192) percents += it.data.getInt("key_download_percent") }
        try {
            // Downloads from the local server directly instead of from the catalogue address.
            activity.viewModel.viewModelScope.launch {
                activity.viewModel.downloadWallpaper("http://127.0.0.1:${server.address.port}/video.mp4", true)
            }
            // The player holds one media item once the file is complete.
            waitFor { activity.binding.playerView.player?.mediaItemCount == 1 }
        } finally {
            // Stopped even when the wait fails, so the port is released.
            server.stop(0)
        }
        // The saved file holds all 10,000 bytes, and the last reported percent is 100.
        assertEquals(10_000L, activity.viewModel.videoFile(app).length())
        assertEquals(100, percents.last())

        // With the video on disk, the download button saves it under Movies.
        activity.binding.downloadButton.performClick()
        waitFor { toast() == "Video saved to Movies/Wallpapers/1010.mp4" }
    }

    @Test
    fun aDownloadOffTheMainThreadSavesTheFileAndAnErrorStatusFails() {
        val viewModel = open(PreviewActivity::class.java, "1001").viewModel
        // Two routes: a 10-byte file, and a 404 with no body (length -1).
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/video.mp4") { exchange ->
                exchange.sendResponseHeaders(200, 10)
                exchange.responseBody.use { it.write(ByteArray(10)) }
            }
            createContext("/missing.mp4") { exchange -> exchange.sendResponseHeaders(404, -1); exchange.close() }
            start()
        }
        val address = "http://127.0.0.1:${server.address.port}"
        // A thread-safe list, because results are added on an IO thread while waitFor reads them.
        val results = java.util.concurrent.CopyOnWriteArrayList<Boolean>()
        try {
            // Running on Dispatchers.IO checks that downloadWallpaper works off the main thread;
            // the two calls run one after the other.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                results += viewModel.downloadWallpaper("$address/video.mp4", true)
                results += viewModel.downloadWallpaper("$address/missing.mp4", true)
            }
            waitFor { results.size == 2 }
        } finally {
            server.stop(0)
        }
        // The 200 response returns true and the 404 returns false, and the failed call leaves the
        // earlier 10-byte file as it was.
        assertEquals(listOf(true, false), results.toList())
        assertEquals(10L, viewModel.videoFile(app).length())
    }

    @Test
    fun setAsWallpaperOnAVideoKeepsItAsTheLiveWallpaperAndOpensThePicker() {
        val activity = open(VideoPreviewActivity::class.java, "1010")
        // A 10-byte video already on disk gives the button a file to hand over.
        val video = activity.viewModel.videoFile(app).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(10)) }
        activity.binding.btnSetWallpaper.performClick()
        // The click starts the activity synchronously, so no wait is needed.
        val started = shadowOf(activity).nextStartedActivityForResult
        // The picker intent names LiveWallpaperService as the component to preview.
        assertEquals(100001, started.requestCode)
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.action)
        assertEquals(ComponentName(app, LiveWallpaperService::class.java),
            started.intent.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        // The video path is saved in liveWallpaperResId, and the service reads that same path
        // back.
        assertEquals(video.absolutePath, AppPreferences.getInstance(app).liveWallpaperResId)
        assertEquals(video.absolutePath, Robolectric.setupService(LiveWallpaperService::class.java).wallpaperPath())
    }

    @Test
    fun backLeavesWithTheExitAnimationAndAllowedAnimationUsesThePhotoTransition() {
        val activity = open(PreviewActivity::class.java, "1001")
        // Back finishes the screen with slide_out_down as its exit animation.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(R.anim.slide_out_down, shadowOf(activity).pendingTransitionExitAnimationResourceId)

        // With animation allowed, the shared-element enter transition is a set that contains
        // PhotoSharedTransition.
        val animated = open(PreviewActivity::class.java, "1001", animate = true)
        val transition = animated.window.sharedElementEnterTransition as TransitionSet
        assertTrue((0 until transition.transitionCount).any { transition.getTransitionAt(it) is PhotoSharedTransition })
    }

    @Test
    fun updateStateGivesEachStatusItsEffect() {
        val activity = open(PreviewActivity::class.java, "1001")
        // Statuses are fed straight into updateState. 192 with a percent shows that percent in the
        // progress dialog, here 42%.
        activity.updateState(DownloadState(192).apply { data.putInt("key_download_percent", 42) })
        assertEquals("42%", activity.downloadDialog!!.findViewById<TextView>(R.id.progress_number)!!.text.toString())
        // Status 200 closes the dialog.
        activity.updateState(DownloadState(200))
        assertNull(activity.downloadDialog)
        // Status 300 after progress also closes the dialog and toasts the download failure.
        activity.updateState(DownloadState(192))
        activity.updateState(DownloadState(300))
        assertNull(activity.downloadDialog)
        assertEquals("Download failed", toast())
        // Status 20 shows the loading overlay, and 21 and 22 toast the failure and success of
        // setting the wallpaper.
        activity.updateState(DownloadState(20))
        assertEquals(View.VISIBLE, activity.binding.loadingLayout.visibility)
        activity.updateState(DownloadState(21))
        assertEquals("Could not set the wallpaper", toast())
        activity.updateState(DownloadState(22))
        assertEquals("Wallpaper set", toast())
        // Status 1 carries the storage path and URI and produces a toast naming the path plus save
        // notification 1000.
        activity.updateState(DownloadState(1).apply {
            data.putString("key_wallpaper_storage_path", "Pictures/Wallpapers/a.jpg")
            data.putString("key_wallpaper_uri", "content://media/1")
        })
        assertEquals("Image saved to Pictures/Wallpapers/a.jpg", toast())
        assertNotNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1000))
        // After status 0 the latest toast text is still the save message.
        activity.updateState(DownloadState(0))
        assertEquals("Image saved to Pictures/Wallpapers/a.jpg", toast())
    }
}
