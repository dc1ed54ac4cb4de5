/*
 * Each engine creates its own player when its surface appears. It pauses or restarts the player as
 * the wallpaper's visibility changes, and releases it when the surface is destroyed. Only the
 * subclass decides which file is played.
 */
package livewallpaper

import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.renvora.app.wallpaper.util.Logger

/** A live wallpaper that plays the video file at [wallpaperPath] on its surface, muted, in a loop. */
abstract class BaseWallpaperService : WallpaperService() {

    abstract fun wallpaperPath(): String

    override fun onCreateEngine(): Engine = VideoEngine()

    inner class VideoEngine : Engine() {
        // Null before the surface exists, after it is destroyed, and when setup threw; in those
        // states the visibility handler does nothing.
        private var player: MediaPlayer? = null

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            try {
                player = MediaPlayer().apply {
                    setSurface(holder.surface)
                    setDataSource(wallpaperPath())
                    isLooping = true
                    setVolume(0f, 0f)
                    // prepare blocks until the file is ready; if any step throws, the error is
                    // logged and player keeps its previous value.
                    prepare()
                    start()
                }
            } catch (e: Exception) {
                Logger.e("onSurfaceCreated", e)
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            player?.let { if (visible) it.start() else it.pause() }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            // Released before it is cleared, so a later visibility change finds null rather than a
            // released player.
            player?.release()
            player = null
        }
    }
}
