/*
 * Backs a preview screen for one ImageItem: it watches the item's stored row, fetches the full
 * image or video, saves files to shared storage, shares them and sets wallpaper. Progress and
 * results reach the UI only through statusEvents as DownloadState codes: 192 while downloading
 * (with a percent), 200 done, 300 failed, and 20 to 22 for wallpaper setting. downloadWallpaper
 * fetches through the Retrofit service, writeResponseBodyToDisk streams the body into the cache or
 * files directory, and copyFileToStorage publishes a file and records its content URI in the
 * repository. The public launch methods start coroutines on viewModelScope, most of which hand
 * this view model to separate task objects.
 */
package app.wallpaper.viewmodel

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.provider.MediaStore
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.renvora.app.wallpaper.genshin.BuildConfig
import app.wallpaper.db.ImageItem
import com.renvora.app.wallpaper.genshin.R
import com.renvora.app.wallpaper.glide.MyGlideModule
import com.renvora.app.wallpaper.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import model.DownloadState
import network.ApiClient
import network.ApiService
import okhttp3.ResponseBody
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.round

class PreviewViewModel(application: Application, val image: ImageItem) : BaseViewModel(application) {

    /**
     * Observes the stored row of this image by id, so the change written by setFavorite reaches
     * observers without a reload.
     */
    val favoriteState: LiveData<ImageItem> = repository.database.imageDao().observeImage(image.imageId)
    var pending = false

    /**
     * Its value is set directly, so every writer must be on the main thread; setStatus switches
     * there, and launches without a dispatcher already run there.
     */
    val statusEvents = MutableLiveData<DownloadState>()

    /**
     * Returns the relative path and the content URI string; for a non-video "a.png" the path is
     * "Pictures/<app name>/a.png". srcFile must not be null: the !! check runs before the try
     * block, so that failure is not caught here.
     */
    fun copyFileToStorage(
        context: Context, srcFile: File?, isVideo: Boolean
    ): Pair<String, String> {
        Logger.d("copyFileToStorage - name: ${srcFile!!.name}")
        val folder = context.getString(R.string.app_name)
        val directory: String
        directory =
            if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
        try {
            var filePath = ""
            var localUri = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = context.contentResolver
                val mediaUri =
                    if (isVideo) MediaStore.Video.Media.getContentUri(
                        MediaStore.VOLUME_EXTERNAL_PRIMARY
                    )
                    else MediaStore.Images.Media.getContentUri(
                        MediaStore.VOLUME_EXTERNAL_PRIMARY
                    )
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, srcFile.name)
                values.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    directory + "/" + folder + "/"
                )
                val uri = resolver.insert(mediaUri, values)
                // When the MediaStore insert gives no URI, both values stay empty and the empty
                // pair is returned.
                if (uri != null) {
                    val fos = resolver.openOutputStream(uri)
                    if (fos != null) {
                        fos.use { output -> FileInputStream(srcFile).use { input -> FileUtils.copy(input, output) } }
                    }
                    // The URI is stored against the image id so the saved copy can be found again
                    // later.
                    repository.setLocalUri(image.imageId, uri.toString())
                    filePath = directory + "/" + folder + "/" + srcFile.name
                    localUri = uri.toString()
                }
            } else {
                val downloadDir = Environment.getExternalStoragePublicDirectory(directory)
                val destFile = File(downloadDir, folder + "/" + srcFile.name)
                destFile.parentFile?.mkdirs()
                // An existing file with the same name is replaced rather than kept beside the new
                // one.
                if (destFile.exists()) destFile.delete()
                FileInputStream(srcFile).use { input ->
                    FileOutputStream(destFile).use { output ->
                        val buffer = ByteArray(1024)
                        while (true) {
                            val read = input.read(buffer)
                            // read returns -1 at end of stream; this check also stops on 0.
                            if (read <= 0) break
                            output.write(buffer, 0, read)
                        }
                    }
                }
                // The scan finishes later on its own callback, so the URI is stored then and this
                // branch returns an empty URI.
                MediaScannerConnection.scanFile(
                    context, arrayOf(destFile.absolutePath), null
                ) { _, uri -> uri?.let { repository.setLocalUri(image.imageId, it.toString()) } }
                filePath = directory + "/" + folder + "/" + srcFile.name
                localUri = ""
            }
            return Pair(filePath, localUri)
        } catch (e: Exception) {
            Logger.e("copyFileToStorage", e)
        }
        // On any failure the path and the URI are empty, which the callers report as an error.
        return Pair("", "")
    }

    /**
     * Glide's get blocks until the bitmap loads, so this must be called off the main thread; a
     * load error is caught and gives false.
     */
    fun createImageFile(context: Context, destFile: File?): Boolean {
        try {
            val futureTarget = Glide.with(context).asBitmap().load(image.fullImageUrl)
                .skipMemoryCache(true).priority(Priority.IMMEDIATE)
                .apply(MyGlideModule.createRequestOptions().skipMemoryCache(true))
                .submit()
            val bitmap = futureTarget.get()
            // Clears the whole parent directory first, so files written there earlier are removed.
            if (destFile != null) destFile.parentFile?.deleteRecursively()
            destFile!!.parentFile?.mkdirs()
            if (bitmap != null) {
                try {
                    FileOutputStream(destFile).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        out.flush()
                    }
                    return true
                } catch (e: Exception) {
                    Logger.e("createImageFile", e)
                    return false
                }
            } else {
                // With no bitmap it falls back to a network download, which writes its own cache
                // file through writeResponseBodyToDisk.
                return runBlocking { downloadWallpaper(image.fullImageUrl) }
            }
        } catch (e: Exception) {
            Logger.e("createImageFile1", e)
        }
        return false
    }

    /**
     * The setter of LiveData value must be called on the main thread, so a download running off it
     * hands each event over, in order.
     */
    private suspend fun setStatus(state: DownloadState) =
        withContext(Dispatchers.Main.immediate) { statusEvents.value = state }

    // Status: 192:: Downloading, 200:: Finished, 300:: Failed
    suspend fun downloadWallpaper(path: String, isVideo: Boolean = false): Boolean {
        // Events go in order: 192 first, then one 192 with a percent per chunk, then a single 200
        // or 300.
        try {
            setStatus(DownloadState(192))
            // The client is initialised before its retrofit instance is used to build the service.
            ApiClient.initialize()
            val service = ApiClient.retrofit.create(ApiService::class.java)
            // execute is a blocking call, so it runs on the IO dispatcher.
            val futureCall = withContext(Dispatchers.IO) { service.loadFile(path).execute() }
            val response = futureCall.body()
            // A response without a body (an error status) saved nothing, so it fails.
            if (response != null && writeResponseBodyToDisk(response, isVideo)) {
                setStatus(DownloadState(200))
                return true
            }
            setStatus(DownloadState(300))
        } catch (e: Exception) {
            Logger.e("downloadWallpaper", e)
            setStatus(DownloadState(300))
        }
        return false
    }

    /**
     * Each call makes a new name from the current time in milliseconds, so two calls in the same
     * millisecond share one file.
     */
    fun cacheImageFile(context: Context): File =
        File(context.cacheDir, "images/${System.currentTimeMillis()}.jpg")

    /**
     * The name depends only on the image id, so a later download of the same video overwrites the
     * earlier file.
     */
    fun videoFile(context: Context): File = File(context.filesDir, "videos/${image.imageId}.mp4")

    fun setFavorite(value: Boolean) {
        // The update runs on IO, and the new value reaches the UI through favoriteState.
        viewModelScope.launch(Dispatchers.IO) {
            Logger.d("setFavorite - value: $value")
            repository.database.imageDao().updateFavourite(image.imageId, value, System.currentTimeMillis())
        }
    }

    @Throws(IOException::class)
    suspend fun writeResponseBodyToDisk(body: ResponseBody, isVideo: Boolean): Boolean {
        val tic = System.currentTimeMillis()
        val application = getApplication<Application>()
        // Videos go to the files directory under a fixed name, images to the cache under a new
        // name.
        val file = if (isVideo) videoFile(application) else cacheImageFile(application)
        file.parentFile?.mkdirs()
        // This call sits outside the try block, so an IOException here reaches the caller, where
        // downloadWallpaper catches it.
        file.createNewFile()
        try {
            val buffer = ByteArray(4096)
            var bytesRead: Int
            var fileSizeDownloaded: Long = 0
            val fileSize = body.contentLength()
            val inputStream = body.source().inputStream()
            inputStream.use {
                FileOutputStream(file).use { outputStream ->
                    while (withContext(Dispatchers.IO) { inputStream.read(buffer) }.also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                        fileSizeDownloaded += bytesRead.toLong()
                        // A new event per chunk leaves each event already posted unchanged.
                        val event = DownloadState(192)
                        // The value is rounded; for example, 512 of 2048 bytes gives 25. An unknown
                        // length (-1) gives 0.
                        val percentage = if (fileSize > 0) round(fileSizeDownloaded * 100.0f / fileSize).toInt() else 0
                        event.data.putInt("key_download_percent", percentage)
                        setStatus(event)
                    }
                    outputStream.flush()
                }
            }
            Logger.d("writeResponseBody - finish:: ${System.currentTimeMillis() - tic}")
            return true
        } catch (e: Exception) {
            Logger.e("writeResponseBodyToDisk", e)
            // A partly written file is deleted, so a failed download leaves nothing behind.
            file.deleteRecursively()
        }
        return false
    }

    /**
     * The file must lie under a path that the FileProvider with this authority serves; a missing
     * file is skipped without any message.
     */
    fun shareWallpaper(context: Context, path: File, type: String) {
        try {
            if (path.exists()) {
                val contentUri = FileProvider.getUriForFile(
                    context, BuildConfig.APPLICATION_ID + ".fileprovider", path
                )
                val intent = ShareCompat.IntentBuilder(context).setStream(contentUri).setType(type).intent
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val openInChooser = Intent.createChooser(intent, "share")
                // The flag lets the chooser start from a context that is not an Activity.
                openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(openInChooser)
            }
        } catch (e: Exception) {
            Logger.e("shareWallpaper", e)
        }
    }

    /** Sets the [cropRect] part of the image at [path] as the wallpaper of [screen] (0 home, 1 lock, 2 both). */
    fun setWallpaper(path: String, cropRect: RectF, width: Int, height: Int, screen: Int) {
        // viewModelScope runs on the main thread, which the job needs for its direct statusEvents
        // writes.
        viewModelScope.launch { SetWallpaperJob(this@PreviewViewModel, path, cropRect, screen, width, height).execute() }
    }

    fun downloadVideo() {
        // This launch stays on the main thread, which allows the direct write to statusEvents in
        // the catch block.
        viewModelScope.launch {
            try {
                PreviewDownloadVideoWallpaper(this@PreviewViewModel)()
            } catch (e: Exception) {
                // Without a readable video address the download fails before it starts.
                Logger.e("downloadVideo", e)
                statusEvents.value = DownloadState(300)
            }
        }
    }

    fun downloadImage() {
        // The image task runs on IO, so any status it sends has to go through the main thread.
        viewModelScope.launch(Dispatchers.IO) { PreviewDownloadImageWallpaper(this@PreviewViewModel)() }
    }

    fun saveVideo() {
        viewModelScope.launch(Dispatchers.IO) { PreviewSaveVideoWallpaper(this@PreviewViewModel)() }
    }

    fun shareImage() {
        // The task gets viewModelScope as well as this view model.
        viewModelScope.launch(Dispatchers.IO) { ShareImageWallpaperTask(viewModelScope, this@PreviewViewModel)() }
    }
}
