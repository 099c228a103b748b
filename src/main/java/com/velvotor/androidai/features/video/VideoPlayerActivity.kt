package com.velvotor.androidai.features.video

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import res.Layouts
import res.ViewIds
import logcat.LogPriority
import logcat.logcat

/**
 * Generic fullscreen video player for in-app playback.
 *
 * Uses intent extras to configure behavior (currently: `extra_autoplay`, `extra_loop`, `extra_controls`).
 * Closes automatically when playback reaches end if looping is disabled.
 */
class VideoPlayerActivity : AppCompatActivity() {
    private var player: ExoPlayer? = null
    private var playerView: PlayerView? = null
    /**
     * Defaults to true, but onCreate overwrites it from the autoplay extra. After that,
     * releasePlayer keeps it current, so a stop/start cycle resumes in the same play state.
     */
    private var playWhenReady = true
    /**
     * Position saved in milliseconds when the player is released. 0 means playback starts from the
     * beginning.
     */
    private var playbackPosition = 0L
    private var mediaItem: MediaItem? = null

    /**
     * Called when the activity is starting.
     *
     * Retrieves the video URL and playback options from the intent extras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(Layouts.videoPlayerActivity)
        playerView = findViewById(ViewIds.playerView)

        // Only the URL is required. Missing boolean extras fall back to autoplay off, loop off and
        // controls shown.
        val videoUrl = intent.getStringExtra(EXTRA_VIDEO_URL)
        if (videoUrl == null) {
            // Close the activity if no video URL is provided.
            logcat(LogPriority.DEBUG) { "No video URL provided, finishing activity" }
            // Return right after finish so no media entry is built and the initialized message is
            // never logged.
            finish()
            return
        }

        // Retrieve playback options from intent extras.
        val autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false)
        val loop = intent.getBooleanExtra(EXTRA_LOOP, false)
        val showControls = intent.getBooleanExtra(EXTRA_CONTROLS, true)

        playWhenReady = autoplay

        playerView?.apply {
            useController = showControls
            // Controls hide after 3000 ms, which is 3 seconds.
            controllerShowTimeoutMs = 3000 // Auto-hide controls
        }

        mediaItem = MediaItem.fromUri(videoUrl)

        // Configure immersive fullscreen mode.
        enterImmersiveMode()

        logcat(LogPriority.DEBUG) { "Video player initialized: url=${videoUrl}, autoplay=${autoplay}, loop=${loop}" }
    }

    /**
     * Called when the activity is becoming visible.
     *
     * Initializes the ExoPlayer.
     */
    override fun onStart() {
        super.onStart()
        // The player exists only between onStart and onStop. Each start builds a fresh instance
        // from the saved position and play state.
        initializePlayer()
    }

    /**
     * Called when the activity is no longer visible.
     *
     * Releases the ExoPlayer resources.
     */
    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    /**
     * Called when the window focus changes.
     *
     * Re-enables immersive mode when the window gains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Reapplied on every focus gain so the window returns to fullscreen after focus has
            // been lost.
            enterImmersiveMode()
        }
    }

    /**
     * Enables immersive fullscreen mode.
     */
    private fun enterImmersiveMode() {
        // Lets content draw edge to edge behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())

        // Keep screen on during video playback.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Initializes the ExoPlayer and configures playback listeners.
     */
    private fun initializePlayer() {
        player = ExoPlayer.Builder(this).build().apply {
            playerView?.player = this
            mediaItem?.let { setMediaItem(it) }
            // Initialize playback at the saved position with the saved play state.
            this.playWhenReady = this@VideoPlayerActivity.playWhenReady
            // Seeking before prepare makes loading begin at the saved position instead of 0.
            seekTo(playbackPosition)
            prepare()

            addListener(
                object : Player.Listener {
                    override fun onPlaybackStateChanged(state: Int) {
                        // Close the activity when playback ends if not looping.
                        if (state == Player.STATE_ENDED && !intent.getBooleanExtra(EXTRA_LOOP, false)) {
                            finish()
                        }
                    }
                },
            )

            // Apply loop setting (repeat the current item).
            if (intent.getBooleanExtra(EXTRA_LOOP, false)) {
                repeatMode = Player.REPEAT_MODE_ONE
            }
        }
    }

    /**
     * Saves the playback state and releases the ExoPlayer resources.
     */
    private fun releasePlayer() {
        player?.apply {
            // Inside apply, the right side is the player's value. The qualified left side writes
            // the activity's field.
            this@VideoPlayerActivity.playWhenReady = playWhenReady
            playbackPosition = currentPosition
            mediaItem = currentMediaItem
            release()
        }
        // Cleared so a second release call does nothing and a released player is never reused.
        player = null
    }

    companion object {
        /** Intent extra key for the video URL. */
        internal const val EXTRA_VIDEO_URL = "extra_video_url"

        /** Intent extra key for autoplay behavior. */
        private const val EXTRA_AUTOPLAY = "extra_autoplay"

        /** Intent extra key for loop behavior. */
        private const val EXTRA_LOOP = "extra_loop"

        /** Intent extra key for controls visibility. */
        private const val EXTRA_CONTROLS = "extra_controls"
    }
}
