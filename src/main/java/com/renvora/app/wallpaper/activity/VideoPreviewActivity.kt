/*
 * Plays a video wallpaper in a muted, looping ExoPlayer in place of the still image view of the
 * shared preview base. onCreate, and every download status of 200, call initExoPlayer, which plays
 * the local video file if it exists and otherwise asks the view model to download it. The player
 * is built lazily once and released in onDestroy. An activity result with request code 100001 sets
 * a flag, and the next resume after the first one shows an interstitial ad and clears it.
 */
package com.renvora.app.wallpaper.activity

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.net.toUri
import app.ads.AdManager
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.renvora.app.wallpaper.genshin.R
import model.DownloadState
import app.preview.AbstractPreviewActivity
import preview.VideoPreviewClickListener

class VideoPreviewActivity : AbstractPreviewActivity() {

    private var isLiveStarted = false
    /**
     * Counts every onResume; the first resume after launch makes it 1, which the check in onResume
     * excludes.
     */
    private var resumeCount = 0

    override fun updateState(state: DownloadState) {
        super.updateState(state)
        // A 200 status re-runs initExoPlayer after the base handling, and by then the file should
        // exist.
        if(state.status == 200) initExoPlayer()
    }

    /**
     * Buffers 50 s at least and at most, needs 2.5 s to start and 5 s after a rebuffer, and uses
     * 64 KiB allocator segments. -1 leaves the target buffer size to the load control's default.
     */
    private val player by lazy {
        // Build the ExoPlayer
        var mAllocator = DefaultAllocator(true, 64 * 1024)
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                (50 * 1000),
                (50 * 1000),
                2500,
                (5 * 1000)
            )
            .setAllocator(mAllocator)
            .setTargetBufferBytes(-1)
            .build()
        ExoPlayer.Builder(this)
            .setLoadControl(loadControl)
            .build()
    }

    private fun initExoPlayer() {
        val context = viewModel.getApplication<Application>()
        val file = viewModel.videoFile(context)
        // A missing file starts a download and returns; its status events come back through
        // updateState.
        val uri : Uri? = if(!file.exists()) null else file.toUri()
        if(uri == null) {
            viewModel.downloadVideo()
            return
        }
        val mediaSourceFactory = ProgressiveMediaSource.Factory(DefaultDataSource.Factory(this))
        val media3Source = MediaItem.fromUri(uri)
        val mediaSource = mediaSourceFactory.createMediaSource(media3Source)

        val exoPlayer = player
        // Each call sets a new source on the same lazily built player and prepares it again.
        exoPlayer.setMediaSource(mediaSource)

        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
        exoPlayer.volume = 0f
        exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
        exoPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC)
        binding.playerView.player = player
        // Code 5 handles taps on the video surface; if videoSurfaceView is null, no listener is
        // set.
        binding.playerView.videoSurfaceView?.setOnClickListener(VideoPreviewClickListener(this, 5))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 100001) isLiveStarted = true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_out_down);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base closes a screen opened without an image.
        if (isFinishing) return

        binding.playerView.visibility = View.VISIBLE
        binding.imageView.visibility = View.GONE

        setFavoriteIcon(image.isFavourite)

        binding.btnSetWallpaper.setOnClickListener(VideoPreviewClickListener(this, 0))
        binding.favoriteButton.setOnClickListener(VideoPreviewClickListener(this, 1))
        binding.shareButton.setOnClickListener(VideoPreviewClickListener(this, 2))
        binding.backButton.setOnClickListener(VideoPreviewClickListener(this, 3))
        binding.downloadButton.setOnClickListener(VideoPreviewClickListener(this, 4))

        viewModel.favoriteState.observe(this){
            updateImage(it)
        }
        viewModel.statusEvents.observe(this){
            updateState(it)
        }

        initExoPlayer()
    }

    override fun onResume() {
        super.onResume()
        resumeCount++
        // Resumed again after the live wallpaper flow was started
        if(isLiveStarted && resumeCount>1){
            isLiveStarted = false
            AdManager.getInstance().showInterstitial(this,true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because player is lazy, this builds a player just to release it if initExoPlayer never
        // reached it.
        player.release()
    }
}
