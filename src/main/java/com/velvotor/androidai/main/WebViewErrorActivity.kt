/*
 * Shows a full-screen Compose message telling the user that Android System WebView must be
 * updated, with two actions. One button hands off to WebViewUpdater to open the store listing, and
 * the other restarts MainActivity. The screen holds no state, and its only work is that fixed
 * layout plus the two click handlers.
 */
package com.velvotor.androidai.main

import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import theme.AppTheme

import webview.WebViewUpdater

class WebViewErrorActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The UI is built once in onCreate, and the message text is fixed rather than taken from
        // the intent.
        setContent {
            AppTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Content is centered both ways, and the 24dp padding keeps the long body text
                    // off the screen edges.
                    Column(
                        modifier = Modifier.fillMaxSize().padding(24.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "WebView Update Required",
                            style = MaterialTheme.typography.headlineSmall,
                            textAlign = TextAlign.Center
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        Text(
                            text = "This app requires an updated version of Android System WebView to run properly. Please update WebView from the Play Store and restart the app.",
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center
                        )

                        Spacer(modifier = Modifier.height(32.dp))

                        // WebViewUpdater receives the activity itself, not the application
                        // context, so it can launch its own screen on top of this one.
                        Button(
                            onClick = { WebViewUpdater.openPlayStore(this@WebViewErrorActivity) }
                        ) {
                            Text(text = "Update WebView")
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        // Retry launches a plain intent with no flags, so a new MainActivity
                        // starts and must check WebView again on its own. Finishing this activity
                        // afterward keeps Back from returning to the error screen. If WebView is
                        // still too old, whatever sent the user here can bring this screen back.
                        Button(
                            onClick = {
                                val intent = Intent(this@WebViewErrorActivity, MainActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        ) {
                            Text(text = "Retry")
                        }
                    }
                }
            }
        }
    }
}
