/*
 * Drives the ad manager, the push-notification service, the CrossProcessLock class and two layout
 * checks under Robolectric. Ad tests start MainActivity with the ad prefs committed first, then
 * change provider and unit id through updateConfig. They count Unity load attempts around each
 * showInterstitial call, draining the main looper so queued loads and retries run. Load failures
 * are injected through failNextLoads on both ad classes and cleared after each test.
 * CrossProcessLock is checked as a file lock, as a dispatcher of messages by name, and as a
 * wrapper that accepts only two Messenger binder descriptors.
 */
package com.renvora.app.wallpaper

import a8.DataMessage
import a8.Message
import a8.ResultMessage
import android.app.Notification
import android.app.NotificationManager
import android.os.Binder
import android.os.Looper
import android.os.Messenger
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.ads.AdManager
import app.wallpaper.db.AppPreferences
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.messaging.RemoteMessage
import com.renvora.app.wallpaper.activity.MainActivity
import com.renvora.app.wallpaper.genshin.R
import com.renvora.app.wallpaper.service.MyFirebaseMessagingService
import com.renvora.app.wallpaper.views.EmptyNavigationView
import com.unity3d.ads.UnityAds
import d2.ClientSession
import h7.MessengerCompatStub
import ipc.CrossProcessLock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.OverlappingFileLockException

/** Issue #7: interstitials, push notifications, the cross-process lock and the small views. */
@RunWith(RobolectricTestRunner::class)
class InterstitialAndServicesTest : AppTest() {
    /**
     * These are getters, so each use looks up AdManager.getInstance() at that moment instead of
     * keeping one instance from when the test object was built.
     */
    private val ads get() = AdManager.getInstance()
    private val admob get() = ads.admobInterstitial
    private val unity get() = ads.unityInterstitial

    @After
    fun clearLoadFailures() {
        // Clears queued load failures so that a count set by one test cannot spill into the next.
        InterstitialAd.failNextLoads(0, 0)
        UnityAds.failNextLoads(0, null)
    }

    /**
     * Runs every task queued on the main looper, including posted ad loads and retries.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts MainActivity with the given ad prefs; Unity loads fail with INITIALIZE_FAILED (no retry). */
    private fun mainActivity(limit: Long = 60_000L, showFirst: Boolean = false): ActivityController<MainActivity> {
        // commit writes synchronously, so the activity reads these values during its setup.
        AppPreferences.getInstance(app).preferences.edit()
            .putLong("ads_limit_time", limit).putBoolean("show_ads_first", showFirst).commit()
        UnityAds.failNextLoads(Int.MAX_VALUE, UnityAds.UnityAdsLoadError.INITIALIZE_FAILED)
        // setup drives the activity to resumed, and idle then runs whatever it posted.
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
    }

    /** Unity tries during [show]: a Unity show, shown or not, reloads once, and that load fails without retry. */
    private fun unityTries(show: () -> Unit): Int {
        // The difference in loadCount across the show, with the looper drained in between, is the
        // number of Unity loads that the show caused.
        val before = unity.loadCount
        show()
        idle()
        return unity.loadCount - before
    }

    @Test
    fun mainActivityLoadsTheAdPrefsAndAChangedAdmobIdLoadsTheAdShownFirst() {
        val controller = mainActivity(limit = 45_000L)
        val activity = controller.get()
        // Both providers take the 45 s limit from the prefs, and both count as resumed after
        // setup.
        assertEquals(listOf(45_000L, 45_000L), listOf(admob.limitTime, unity.limitTime))
        assertTrue(admob.isInResumeState && unity.isInResumeState)

        // A changed Admob id starts an Admob load, so the blocking call below finds an ad and
        // never tries Unity.
        ads.updateConfig("admob", "unit-1")
        idle()
        assertEquals(0, unityTries { ads.showInterstitial(activity, true) })
        // Unity's cooldown runs from create: non-blocking is skipped, blocking goes out.
        ads.updateConfig("unity", "unit-1")
        assertEquals(0, unityTries { ads.showInterstitial(activity, false) })
        assertEquals(1, unityTries { ads.showInterstitial(activity, true) })

        // Pausing the activity takes both providers out of the resumed state.
        controller.pause()
        assertFalse(admob.isInResumeState || unity.isInResumeState)
    }

    @Test
    fun otherProvidersGoToUnityOnlyAndAdmobsCooldownSkipKeepsUnityOutUntilAnAdmobMissFallsBack() {
        val controller = mainActivity(showFirst = true)
        val activity = controller.get()
        // The new id loads an Admob ad, yet provider "unity" tries Unity.
        ads.updateConfig("unity", "unit-1")
        idle()
        assertEquals(1, unityTries { ads.showInterstitial(activity, true) })

        // show_ads_first: the first non-blocking call shows the Admob ad; dismissed while paused,
        // nothing reloads it.
        ads.updateConfig("admob", "unit-1")
        val before = unity.loadCount
        ads.showInterstitial(activity, false)
        controller.pause()
        idle()
        controller.resume()
        // The count is compared only after resume, so it covers the show, the pause and the resume
        // together.
        assertEquals(before, unity.loadCount)

        // Inside the cooldown from that show, the skip returns true though Admob has no ad.
        assertEquals(0, unityTries { ads.showInterstitial(activity, false) })
        // The same id loads nothing, so a blocking call finds no Admob ad and falls back to Unity.
        ads.updateConfig("admob", "unit-1")
        idle()
        assertEquals(1, unityTries { ads.showInterstitial(activity, true) })
    }

    @Test
    fun failedLoadsStopAfterTheEleventhAttempt() {
        val activity = mainActivity().get()
        // Both classes fail their next 100 loads, more attempts than needed to see where retrying
        // stops; 3 is passed as the Admob error code.
        InterstitialAd.failNextLoads(100, 3)
        UnityAds.failNextLoads(100, UnityAds.UnityAdsLoadError.NO_FILL)
        ads.updateConfig("unity", "unit-1") // loads Admob
        ads.showInterstitial(activity, true) // Unity has no ad: its failed show loads
        // Peak load counts, one slot per provider, are taken after every task, because a plain
        // idle() would show only the final counts.
        val most = IntArray(2)
        val looper = shadowOf(Looper.getMainLooper())
        // Runs queued tasks one at a time until the looper reports idle.
        while (!looper.isIdle) {
            looper.runOneTask()
            most[0] = maxOf(most[0], admob.loadCount)
            most[1] = maxOf(most[1], unity.loadCount)
        }
        // Each provider peaks at 11 attempts, and both counts end back at 0 once they give up.
        assertEquals(listOf(11, 11), most.toList())
        assertEquals(listOf(0, 0), listOf(admob.loadCount, unity.loadCount))
    }

    @Test
    fun aNotificationMessagePostsOneThatOpensMainActivityAndADataMessageNone() {
        // create() starts the service's lifecycle, and onMessageReceived is then called directly.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val manager = app.getSystemService(NotificationManager::class.java)
        // A data-only message with no notification keys.
        service.onMessageReceived(RemoteMessage(bundleOf("key" to "value")))
        // The expected outcome is that nothing appears, so there is no condition to wait for; the
        // pause gives any background posting time to happen before the count is read.
        Thread.sleep(300)
        idle()
        assertEquals(0, shadowOf(manager).size())

        // Carries the notification marker plus a title and body, which makes the service post a
        // notification.
        service.onMessageReceived(RemoteMessage(bundleOf("gcm.n.e" to "1",
            "gcm.notification.title" to "New", "gcm.notification.body" to "Fresh wallpapers")))
        waitFor { shadowOf(manager).size() == 1 }
        val channel = "com.renvora.app.wallpaper.genshin.FCM"
        // Posted under id 5000 on the app's FCM channel, which the service also creates.
        val notification = shadowOf(manager).getNotification(5000)
        assertEquals(channel, notification.channelId)
        assertNotNull(manager.getNotificationChannel(channel))
        assertEquals("New", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Fresh wallpapers", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Tapping the notification opens MainActivity.
        val tap = shadowOf(notification.contentIntent)
        assertTrue(tap.isActivityIntent)
        assertEquals(MainActivity::class.java.name, tap.savedIntent.component!!.className)
    }

    @Test
    fun acquireLocksTheFileUntilReleaseAndReturnsNullWhileAnotherLockHoldsIt() {
        val file = File(app.filesDir, "changer.lock")
        // The lock lives at filesDir/changer.lock.
        val lock = CrossProcessLock.acquire(app, "changer.lock")!!
        // A second channel on the same file in the same JVM throws OverlappingFileLockException
        // while this process holds a lock, rather than returning null.
        RandomAccessFile(file, "rw").channel.use { other ->
            assertThrows(OverlappingFileLockException::class.java) { other.tryLock() }
            lock.release()
            // Once release has run, the other channel can lock the file, so release really frees
            // the lock.
            other.tryLock()!!.release()
            other.lock()
            // While the other channel holds the file, acquire returns null instead of throwing.
            assertNull(CrossProcessLock.acquire(app, "changer.lock"))
        }
        // Closing the channel at the end of use dropped its lock, so acquire succeeds again.
        CrossProcessLock.acquire(app, "changer.lock")!!.release()
    }

    @Test
    fun dispatchRoutesDataMessagesByNameAndSendHandsTheMessageToTheSession() {
        // The Int constructor builds the table of handlers that dispatchMessage looks names up in.
        val handlers = CrossProcessLock(3)
        val session = ClientSession()
        // Names with no match fall through to DefaultHandler instead of failing.
        val names = listOf("2", "8", "unknown").map {
            (handlers.dispatchMessage(session, DataMessage(it, arrayListOf<Any>())) as ResultMessage).handler
        }
        assertEquals(listOf("HandlerT", "HandlerD", "DefaultHandler"), names)
        val other = Message()
        // A message that is not a DataMessage comes back as the same object.
        assertSame(other, handlers.dispatchMessage(session, other))

        // send returns the session and stores the message in it under the given key.
        assertSame(session, CrossProcessLock(session, "key").send(other))
        assertSame(other, session.get("key"))
    }

    @Test
    fun binderConstructorTakesTheTwoMessengerDescriptorsAndRefusesAnyOther() {
        // attachInterface with a null owner only records the descriptor that the constructor
        // reads.
        fun binder(descriptor: String) = Binder().apply { attachInterface(null, descriptor) }
        val plain = binder("android.os.IMessenger")
        // The plain Messenger descriptor fills primary and the compat one fills secondary; each
        // wraps the very binder passed in.
        assertSame(plain, (CrossProcessLock(plain).primary as Messenger).binder)
        val compat = binder("com.google.android.gms.iid.IMessengerCompat")
        assertSame(compat, (CrossProcessLock(compat).secondary as MessengerCompatStub).binder)
        // Any other descriptor is refused with RemoteException.
        assertThrows(RemoteException::class.java) { CrossProcessLock(binder("android.os.IOther")) }
    }

    @Test
    fun smallViewsTakeTheNavigationBarHeightAndTheirRatios() {
        val activity = mainActivity().get()
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // Exactly one direct child of the content root is the spacer.
        val spacer = (0 until root.childCount).map { root.getChildAt(it) }.single { it is EmptyNavigationView }
        // A 48 px bottom inset for the navigation bar, which the spacer copies into its layout
        // height.
        ViewCompat.dispatchApplyWindowInsets(spacer, WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build())
        assertEquals(48, spacer.layoutParams.height)

        val heights = listOf(R.layout.item_category, R.layout.item_image).map {
            LayoutInflater.from(activity).inflate(it, null).run {
                // The width is fixed at 1000 px and the height is left free, so each measured
                // height shows the layout's ratio: 0.4 for a category row (400) and 1.68 for an
                // image cell (1680).
                measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                measuredHeight
            }
        }
        assertEquals(listOf(400, 1680), heights)
    }
}
