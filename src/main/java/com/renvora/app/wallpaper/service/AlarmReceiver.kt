/*
 * Broadcasts arrive here. Boot and package-replaced events only re-arm the schedule through
 * AlarmScheduler. The app's own alarm action resolves the chosen ImageItem from the selection
 * record for the configured auto-wallpaper type. It then loads that image with Glide, scales it to
 * screen height, crops it to at most 1.2 screen widths around its centre, and sets it through
 * WallpaperManager as a JPEG. Each image found is also added to log.txt. All of the alarm work
 * runs in one coroutine, and goAsync's pending result is finished when that coroutine completes.
 */
package com.renvora.app.wallpaper.service

import alarm.AlarmScheduler
import app.wallpaper.db.AppPreferences
import app.wallpaper.db.ImageItem
import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.renvora.app.wallpaper.util.Logger
import com.renvora.app.wallpaper.util.isNotNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import storage.AutoWallpaperRepository

/**
 * Reschedules the alarm after boot or an app update, and sets the wallpaper from the selected
 * [ImageItem] when the alarm fires.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Logger.d("onReceive - intent : $intent")
        when (intent.action) {
            // These system broadcasts set no wallpaper. They only call the scheduler again.
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED -> {
                AlarmScheduler.schedule(context)
            }
            "com.renvora.app.wallpaper.genshin.ALARM" -> {
                // This work runs off the main thread because Glide's submit().get() blocks until
                // the image is loaded. goAsync keeps the broadcast, and so the process, alive until
                // the work is done.
                val pendingResult = goAsync()
                // invokeOnCompletion finishes the pending result whether the coroutine ends
                // normally or with an uncaught exception.
                GlobalScope.launch(Dispatchers.Default) {
                    Logger.d("setWallpaper - thread: ${Thread.currentThread()}")
                    val wPrefs = AppPreferences.getInstance(context)
                    val repository = AutoWallpaperRepository.getInstance(context)

                    // When the changer is disabled, the coroutine ends at once and no wallpaper or
                    // log entry is written.
                    if (wPrefs.isAutomaticWallpaperChangerEnabled()) {
                        var imageItem: ImageItem? = null
                        // Any type other than 1, 2 or 3 leaves imageItem null, so nothing is set.
                        when (wPrefs.getAutoWallpaperType()) {
                            1 -> {
                                val image = repository.database.wallpaperDao()
                                    .findRecord(1)
                                imageItem = if (image.isNotNull()) {
                                    repository.database.imageDao().findImage(image!!.imageId)
                                } else null
                            }
                            2 -> {
                                val image = repository.database.wallpaperDao()
                                    .findRecord(2)
                                imageItem = if (image.isNotNull()) {
                                    repository.database.imageDao().findImage(image!!.imageId)
                                } else null
                            }

                            // Type 3 is the kind that AppDatabase.saveCategory writes with a
                            // category id. Its stored imageId is resolved through findByPath, not
                            // findImage.
                            3 -> {
                                val image = repository.database.wallpaperDao()
                                    .findRecord(3)
                                imageItem = if (image.isNotNull()) {
                                    repository.database.imageDao().findByPath(image!!.imageId)
                                } else null
                            }
                        }
                        // A missing selection record or image skips both the wallpaper update and
                        // the log entry.
                        if (imageItem.isNotNull()) {
                            Logger.d("setWallpaper - image: $imageItem")
                            val imgUrl = imageItem!!.fullImageUrl

                            // If the size lookup below throws, both stay 0. Scaling to a height of
                            // 0 then throws inside the next try, so no wallpaper is set, but the
                            // log is still written.
                            var width = 0
                            var height = 0
                            val windowManager =
                                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                            try {
                                // On API 30+ the current window bounds are used. Earlier versions
                                // use getRealSize, which includes the system bars.
                                if (SDK_INT >= Build.VERSION_CODES.R) {
                                    width = windowManager.currentWindowMetrics.bounds.width()
                                    height = windowManager.currentWindowMetrics.bounds.height()
                                } else {
                                    val m = Point()
                                    windowManager.defaultDisplay.getRealSize(m)
                                    width = m.x
                                    height = m.y
                                }
                            } catch (e: Exception) {
                                Logger.e("getScreenSize", e)
                                e.printStackTrace()
                            } catch (e: Error) {
                                Logger.e("getScreenSize1 - $e")
                            }


                            /**
                             * update wallpaper
                             */
                            val b = System.currentTimeMillis()
                            try {
                                Logger.d("setWallpaper - outWidth: $width - outHeight: $height - whichWallpaper: 3")
                                // submit().get() blocks this background thread until Glide has
                                // loaded the bitmap or failed. A failure throws into the catch
                                // below.
                                Glide.with(context).asBitmap().load(imgUrl).submit().get()?.let { bm ->
                                    val h = height
                                    // The width scales by the same ratio as the height. For
                                    // example, a 2000×1000 image on a 1080×2400 screen gives h =
                                    // 2400 and w = 2000 × 2400 / 1000 = 4800.
                                    val w = bm.width * h / bm.height
                                    val scaled = Bitmap.createScaledBitmap(bm, w, h, true)
                                    // s is the left edge of a window 1.2 screen widths wide,
                                    // centred on the image. With the numbers above, s = (4800 −
                                    // 1296) / 2 = 1752. An image narrower than the window gives s
                                    // = 0.
                                    val s = kotlin.math.max(((scaled.width - 1.2f * width) / 2), 0.0f)
                                        .toInt()
                                    Logger.d("setWallpaper - delta: $s - width: ${bm.width} - height: ${bm.height}")
                                    // e is the crop width: 1296 in the example above. When the
                                    // image is narrower than 1.2 screen widths, e is the whole
                                    // scaled width and nothing is cropped.
                                    val e =
                                        kotlin.math.min(scaled.width.toFloat(), 1.2f * width).toInt()
                                    // With a null matrix, this only copies the region from x = s
                                    // across e pixels at full height.
                                    val finalBm = Bitmap.createBitmap(scaled, s, 0, e, scaled.height, null, true)
                                    Logger.d("setWallpaper - result - width: ${finalBm.width} - height: ${finalBm.height}")
                                    // This is only the starting buffer capacity. The stream grows
                                    // to fit the compressed JPEG.
                                    val size = 2 * 1024
                                    val bos = ByteArrayOutputStream(size)
                                    // If compression fails, the wallpaper is left unchanged, but
                                    // the log entry is still written.
                                    if (finalBm.compress(Bitmap.CompressFormat.JPEG, 90, bos)) {
                                        val bits = bos.toByteArray()
                                        val bis = ByteArrayInputStream(bits)
                                        // On API 24+ the image goes to both the home and lock
                                        // screens, with backup allowed. Before that, setStream
                                        // only sets the system wallpaper.
                                        if (SDK_INT >= Build.VERSION_CODES.N) {
                                            WallpaperManager.getInstance(context)
                                                .setStream(bis, null, true, WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK)
                                        } else {
                                            WallpaperManager.getInstance(context).setStream(bis)
                                        }
                                    }
                                    Logger.d("setWallpaper - done - time: " + (System.currentTimeMillis() - b))
                                }
                            } catch (e: Exception) {
                                // Failures in loading, scaling or setting are only logged here, so
                                // the log entry below is written either way.
                                Logger.e("setWallpaper", e)
                            }

                            /**
                             * write wallpaper settings to log.txt
                             */
                            try {
                                // hh with a gives a 12-hour clock with an AM/PM marker in the
                                // device locale.
                                val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault())
                                val f = File(context.filesDir, "log.txt")
                                if (!f.exists()) {
                                    f.createNewFile()
                                }
                                val date = sdf.format(Date())
                                val info = date + " - " + imageItem.toString()
                                Logger.d("writeLog - $date -- ${f.absolutePath}")
                                // Opened in append mode, so each run adds a newline and then one
                                // entry. The file is never trimmed here.
                                FileOutputStream(f, true).use { os ->
                                    os.write("\n".toByteArray())
                                    os.write(info.toByteArray())
                                }
                            } catch (e: Exception) {
                                Logger.e("writeLog", e)
                            }
                        }

                    }

                }.invokeOnCompletion { pendingResult.finish() }
            }
        }
    }
}
