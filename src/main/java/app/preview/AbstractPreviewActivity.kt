/*
 * Preview screen base that shows one ImageItem taken from the intent and reacts to download and
 * set-wallpaper status codes. It also manages the favourite button, the system bars, the storage
 * permission and a loading overlay. A ViewModel built from the image emits DownloadState values
 * that go through updateState. updateState opens, updates and closes a progress dialog, fades the
 * overlay and posts a completion notification. toggleSystemUi switches the bars and the controls
 * together, using the share button's visibility as the record of the current state.
 */
package app.preview

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import app.ads.AdManager
import app.wallpaper.viewmodel.PreviewViewModel
import app.wallpaper.viewmodel.PreviewViewModelFactory
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvora.app.wallpaper.activity.VideoPreviewActivity
import com.renvora.app.wallpaper.genshin.R
import databinding.PreviewBinding
import app.wallpaper.db.ImageItem
import com.renvora.app.wallpaper.util.CallerLookup
import com.renvora.app.wallpaper.util.ErrorLogger
import com.renvora.app.wallpaper.util.LogBuilder
import com.renvora.app.wallpaper.util.StringSearch
import model.DownloadState

abstract class AbstractPreviewActivity : TrackedPreviewActivity() {

    /**
     * A missing extra yields a placeholder whose path is empty, and onCreate treats that as a
     * reason to finish at once.
     */
    val image: ImageItem by lazy {
        intent.getParcelableExtra<ImageItem>("key_image") ?:
            ImageItem(-1, "", "", "", "", 0L, false, false, -1L, false, -1L, null, -1L)
    }

    val viewModel: PreviewViewModel by lazy {
        ViewModelProvider(this, PreviewViewModelFactory(application, image))
            .get(PreviewViewModel::class.java)
    }

    /**
     * Inflated on first access. onCreate reaches it only after the empty-path check, so an
     * activity that finishes early never inflates the layout.
     */
    val binding: PreviewBinding by lazy {
        PreviewBinding.inflate(layoutInflater)
    }

    /**
     * Set on the first 192 status and cleared on 300 or 200. onDestroy dismisses it without
     * clearing the field.
     */
    var downloadDialog: AlertDialog? = null

    @SuppressLint("SetTextI18n")
    open fun updateState(state: DownloadState) {
        when (state.status) {
            192 -> {
                // The dialog is built once, and later 192 statuses only refresh its progress
                // views. For example, a percent of 42 sets the bar to 42 and the label to "42%".
                if (downloadDialog == null) {
                    downloadDialog = MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.downloading)
                        .setCancelable(false)
                        .setView(R.layout.dialog_progress)
                        .show()
                }
                val percent = state.data.getInt("key_download_percent")
                downloadDialog?.findViewById<ProgressBar>(R.id.progress)?.progress = percent
                downloadDialog?.findViewById<TextView>(R.id.progress_number)?.text = "$percent%"
            }
            // Closes the dialog and shows the failure toast. Clearing the field lets the next 192
            // status build a fresh dialog.
            300 -> {
                downloadDialog?.dismiss()
                downloadDialog = null
                Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show()
            }
            // The same close as above, without a toast.
            200 -> {
                downloadDialog?.dismiss()
                downloadDialog = null
            }
            // Shows an interstitial with true, where onResume passes false. It then fades the
            // overlay in ahead of the set-wallpaper result that 21 or 22 brings.
            20 -> {
                AdManager.getInstance().showInterstitial(this, true)
                fadeInOverlay()
            }
            21 -> {
                fadeOutOverlay()
                Toast.makeText(this, R.string.set_wallpaper_failed, Toast.LENGTH_SHORT).show()
            }
            22 -> {
                fadeOutOverlay()
                Toast.makeText(this, R.string.set_wallpaper_successfully, Toast.LENGTH_SHORT).show()
            }
            1 -> {
                // Missing keys read as empty strings. An absent uri therefore skips the
                // notification below, while the path toast still shows.
                val storagePath = state.data.getString(
                        "key_wallpaper_storage_path", "")
                val title = state.data.getString("key_wallpaper_title", "")
                val uri = state.data.getString("key_wallpaper_uri", "")
                // VideoPreviewActivity gets the video wording of the same path toast.
                if (this is VideoPreviewActivity) {
                    Toast.makeText(this,
                            getString(R.string.video_download_path, storagePath),
                            Toast.LENGTH_SHORT)
                        .show()
                } else {
                    Toast.makeText(this,
                            getString(R.string.image_download_path, storagePath),
                            Toast.LENGTH_SHORT)
                        .show()
                }
                if (uri.isNotEmpty()) {
                    val imageUri = Uri.parse(uri)
                    try {
                        val notificationManager = NotificationManagerCompat.from(this)
                        // From Android O, a notification needs a registered channel. Creating a
                        // channel again with the same id has no effect, so this safely runs on
                        // every completion.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val channel = NotificationChannel(
                                    "com.renvora.app.wallpaper.genshin.DOWNLOAD_IMAGE",
                                    getString(R.string.app_name),
                                    NotificationManager.IMPORTANCE_DEFAULT)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                notificationManager.createNotificationChannel(channel)
                            }
                            // Check if the notifications are allowed to Break Do Not Disturb
                            // Policy.
                            val notificationChannel =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    notificationManager
                                        .getNotificationChannel(
                                                "com.renvora.app.wallpaper.genshin.DOWNLOAD_IMAGE")
                                else
                                    null
                            if (notificationChannel != null) {
                                // noinspection ConstantConditions
                                notificationChannel.canBypassDnd()
                            }
                        }
                        // Android 12 and later require a mutability flag on a PendingIntent.
                        // FLAG_CANCEL_CURRENT replaces any earlier intent, so a tap opens this
                        // download's uri.
                        val flags = PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        // A tap opens the saved file's uri in whichever app handles ACTION_VIEW.
                        val intent = Intent(Intent.ACTION_VIEW).apply { data = imageUri }
                        val pendingIntent = PendingIntent.getActivity(this, 0, intent, flags)
                        val notification = NotificationCompat
                                .Builder(this, "com.renvora.app.wallpaper.genshin.DOWNLOAD_IMAGE")
                                .setAutoCancel(true)
                                .setColor(ContextCompat.getColor(this, R.color.color_primary))
                                .setContentTitle(title)
                                .setContentText(getString(R.string.download_complete))
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setWhen(System.currentTimeMillis())
                                .setSmallIcon(R.drawable.ic_download)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent)
                                .build()
                        // The fixed id 1000 means each completion replaces the previous download
                        // notification instead of stacking.
                        notificationManager.notify(1000, notification)
                    } catch (e: Exception) {
                        val builder = StringBuilder("WALL_genshinimpact2#")
                        val className = CallerLookup.stackTrace()[2].className
                        ErrorLogger.log(builder,
                                if (className != null)
                                    StringSearch.substringAfterLast(className, ".", 0, false, 6, 1,
                                            "this as java.lang.String).substring(startIndex)")
                                else
                                    "null",
                                "pushNotification", e)
                    }
                }
            }
        }
    }

    fun updateImage(item: ImageItem) {
        // Only the item's favourite flag is reflected here.
        setFavoriteIcon(item.isFavourite)
    }

    fun toggleFavorite() {
        // Reads the latest favourite state, or the intent's image before any value arrives. With
        // image.isFavourite false and no state yet, this calls setFavorite(true).
        viewModel.setFavorite(!(viewModel.favoriteState.value ?: image).isFavourite)
    }

    fun setFavoriteIcon(value: Boolean) {
        // isSelected is kept in step with the icon, so the selected state always matches the
        // drawable.
        if (value) {
            binding.favoriteButton.setIconResource(R.drawable.ic_favorite_selected)
            binding.favoriteButton.isSelected = true
        } else {
            binding.favoriteButton.setIconResource(R.drawable.ic_favorite_unselected)
            binding.favoriteButton.isSelected = false
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the placeholder built by the image property has an empty path.
        if (image.path.isEmpty()) {
            finish()
            return
        }

        setContentView(binding.root)

        // The bars start shown, and toggleSystemUi flips them later.
        showSystemUi()

        // Setting false asks for light bar icons. A failure here is logged instead of stopping
        // startup.
        try {
            val controller = WindowInsetsControllerCompat(window, binding.root)
            controller.isAppearanceLightNavigationBars = false
            controller.isAppearanceLightStatusBars = false
        } catch (e: Exception) {
            val builder = LogBuilder.create("changeAppearanceLightStatusBars", "msg", "WALL_genshinimpact2#")
            val className = CallerLookup.stackTrace()[2].className
            ErrorLogger.log(builder,
                    if (className != null)
                        StringSearch.substringAfterLast(className, ".", 0, false, 6, 1,
                                "this as java.lang.String).substring(startIndex)")
                    else
                        "null",
                    "changeAppearanceLightStatusBars", e)
        }
    }

    public override fun onDestroy() {
        // A download dialog still shown goes with this window; a new instance builds its own.
        downloadDialog?.dismiss()
        super.onDestroy()
    }

    public override fun onStop() {
        super.onStop()
        // Replaces the last status with 0, which updateState ignores. A stale status such as 1 or
        // 20 is then no longer the current value after the activity stops.
        viewModel.statusEvents.value = DownloadState(0)
    }

    fun toggleSystemUi() {
        // The share button's visibility is the only record of whether the controls are shown. GONE
        // means hidden, so this call shows both the bars and the controls.
        if (binding.shareButton.visibility == View.GONE) {
            showSystemUi()
            setControlsVisibility(View.VISIBLE)
        } else {
            hideSystemUi()
            setControlsVisibility(View.GONE)
        }
    }

    fun setControlsVisibility(visibility: Int) {
        // playerView is hidden and shown together with the buttons.
        binding.backButton.visibility = visibility
        binding.playerView.visibility = visibility
        binding.favoriteButton.visibility = visibility
        binding.shareButton.visibility = visibility
        binding.downloadButton.visibility = visibility
    }

    private fun hideSystemUi() {
        try {
            // Content is drawn behind the bars while they are hidden. A swipe shows the bars
            // briefly without ending this mode.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowInsetsControllerCompat(window, binding.root).let { controller ->
                controller.hide(WindowInsetsCompat.Type.systemBars())
                controller.systemBarsBehavior =
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } catch (e: Exception) {
            val builder = LogBuilder.create("hideSystemUI", "msg", "WALL_genshinimpact2#")
            val className = CallerLookup.stackTrace()[2].className
            ErrorLogger.log(builder,
                    if (className != null)
                        StringSearch.substringAfterLast(className, ".", 0, false, 6, 1,
                                "this as java.lang.String).substring(startIndex)")
                    else
                        "null",
                    "hideSystemUI", e)
        }
    }

    fun showSystemUi() {
        try {
            // Restores the layout inside the bars before showing them again.
            WindowCompat.setDecorFitsSystemWindows(window, true)
            WindowInsetsControllerCompat(window, binding.root).show(WindowInsetsCompat.Type
                    .systemBars())
        } catch (e: Exception) {
            val builder = LogBuilder.create("showSystemUI", "msg", "WALL_genshinimpact2#")
            val className = CallerLookup.stackTrace()[2].className
            ErrorLogger.log(builder,
                    if (className != null)
                        StringSearch.substringAfterLast(className, ".", 0, false, 6, 1,
                                "this as java.lang.String).substring(startIndex)")
                    else
                        "null",
                    "showSystemUI", e)
        }
    }

    /**
     * Returns true when the caller should stop: before Android Q the permission is missing, and a
     * request or a settings prompt has been opened. Returns false on Q and later, where nothing is
     * checked, or when the permission is already granted. For example, on API 28 with the
     * permission denied and never asked for, it launches the request, records the first ask and
     * returns true.
     */
    fun checkStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val permission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (permission == PackageManager.PERMISSION_DENIED) {
                // shouldShowRequestPermissionRationale is false both before the first ask and
                // after the user blocks further asks. This flag tells the first of those cases
                // apart.
                val firstTimeRequestPermission = viewModel.preferences.preferences
                    .getBoolean("key_first_time_permission", true)
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        firstTimeRequestPermission) {
                    permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    viewModel.preferences.preferences.edit()
                        .putBoolean("key_first_time_permission", false)
                        .apply()
                } else {
                    // In the blocked case only the system settings screen can grant the
                    // permission, so the dialog offers a way there.
                    MaterialAlertDialogBuilder(this)
                        .setMessage(R.string.request_permission)
                        .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                        .setPositiveButton(R.string.go_to_settings) { _, _ ->
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + applicationContext.packageName))
                            startActivity(intent)
                        }
                        .show()
                }
                return true
            }
        }
        return false
    }

    fun fadeOutOverlay() {
        // Fades to transparent over 200 ms. GONE is also set on cancel, so an interrupted fade
        // still takes the overlay out of the layout.
        binding.loadingLayout.animate()
                .alpha(0F)
                .setDuration(200L)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        binding.loadingLayout.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        binding.loadingLayout.visibility = View.GONE
                    }
                })
                .start()
    }

    fun fadeInOverlay() {
        // Makes the overlay visible at alpha 0.1, waits 300 ms, then reaches full opacity over 200
        // ms. lottieView starts playing on its next posted message once the fade begins. End and
        // cancel both force alpha to 1, so the overlay never stays half-faded.
        binding.loadingLayout.alpha = 0.1F
        binding.loadingLayout.visibility = View.VISIBLE
        binding.loadingLayout
            .animate()
            .alpha(1F)
            .setDuration(200L)
            .setStartDelay(300L)
            .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        binding.lottieView.post {
                            binding.lottieView.playAnimation()
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        binding.loadingLayout.alpha = 1F
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        binding.loadingLayout.alpha = 1F
                    }
                })
                .start()
    }

    /**
     * Registered as a field initializer because the launcher must exist before the activity
     * starts. Its result callback is empty.
     */
    val permissionLauncher =
            registerForActivityResult(RequestPermission()) {}

}
