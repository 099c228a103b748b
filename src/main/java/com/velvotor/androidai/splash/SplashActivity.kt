/*
 * Shows a full-screen splash layout with the system bars hidden, then after two seconds opens
 * MainActivity and finishes itself with a fade. A main-looper Handler holds that delayed step, and
 * onDestroy clears it.
 */
package com.velvotor.androidai.splash

import resources.R
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.velvotor.androidai.main.MainActivity

@SuppressLint("CustomSplashScreen")
class SplashActivity : AppCompatActivity() {

    companion object

    /**
     * The handler is bound to the main looper, so the delayed block runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun setupSystemBars() {
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        // Hidden bars reappear briefly on a swipe from the edge and hide again.
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        setupSystemBars()

        // Open the main screen after the splash delay.
        handler.postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            // This is called after finish, so the fade applies to leaving this screen for
            // MainActivity.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }, 2000)
    }

    override fun onDestroy() {
        // A splash left before the delay does not open the main screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
