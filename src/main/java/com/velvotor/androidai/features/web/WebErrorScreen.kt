/*
 * Draws the error panel shown when a web page fails to load. The panel is a themed, centred box.
 * Its title adds the status code when the code is positive. Its description comes from
 * errorDescriptionId, based on the status code and the pull-to-refresh flag. For status 426, when
 * the current context resolves to an Activity, an upgrade button calls openGooglePlay. That
 * function tries the store app's market URI first and falls back to the store's web page.
 */
package com.velvotor.androidai.features.web

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp
import common.contentWidth
import common.findActivity
import common.itemSpacing
import common.screenPadding
import components.UpgradeButton
import logcat.LogPriority
import logcat.asLog
import logcat.logcat
import resources.R
import theme.AppTheme
import java.net.HttpURLConnection

private const val TAG = "WebErrorScreen"

/**
 * HttpURLConnection has no constant for 426 (Upgrade Required). This value selects both the
 * upgrade description and the upgrade button.
 */
private const val UPGRADE_REQUIRED_CODE = 426

/**
 * fullHeight set to false limits the panel to 200dp so it can sit inside other content.
 * pullToRefresh only matters for codes that errorDescriptionId does not match to an HTTP case.
 */
@Composable
fun WebErrorScreen(
    statusCode: Int,
    fullHeight: Boolean = true,
    pullToRefresh: Boolean = true,
) {
    AppTheme {
        Box(
            modifier = Modifier
                .padding(screenPadding)
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.background)
                .then(
                    if (fullHeight) Modifier.fillMaxHeight() else Modifier.height(200.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .width(contentWidth)
                    .padding(screenPadding),
                verticalArrangement = Arrangement.spacedBy(itemSpacing),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The status code is only shown when one is known
                val statusSuffix = if (statusCode > 0) " ($statusCode)" else ""

                Text(
                    text = stringResource(R.string.web_error_title) + statusSuffix,
                    color = MaterialTheme.colorScheme.onBackground,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleLarge
                )

                Text(
                    text = stringResource(errorDescriptionId(statusCode, pullToRefresh)),
                    color = MaterialTheme.colorScheme.onBackground,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )

                // The button needs an Activity to start the store intent, so it is left out when
                // findActivity returns null.
                val activity = findActivity(LocalContext.current)

                if (statusCode == UPGRADE_REQUIRED_CODE) {
                    if (activity != null) {
                        UpgradeButton(
                            modifier = Modifier.padding(itemSpacing),
                            textId = R.string.web_error_upgrade_button,
                            onClick = { openGooglePlay(activity) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * The preview uses 426 so the upgrade branch is the one rendered.
 */
@Composable
@PreviewLightDark
@PreviewScreenSizes
private fun WebErrorScreenPreview() {
    AppTheme {
        WebErrorScreen(UPGRADE_REQUIRED_CODE)
    }
}

/**
 * Order matters because the specific codes must win before the ranges. For example, 404 gives
 * not_found and 426 gives upgrade_required; otherwise both would fall into the 400–499 client
 * range. A 503 gives the server text. Codes such as 0, -1 or 302 fall through to the
 * pull-to-refresh or generic text.
 */
private fun errorDescriptionId(
    statusCode: Int,
    pullToRefresh: Boolean,
): Int {
    return when {
        statusCode == HttpURLConnection.HTTP_UNAUTHORIZED -> R.string.web_error_unauthorized
        statusCode == HttpURLConnection.HTTP_FORBIDDEN -> R.string.web_error_forbidden
        statusCode == HttpURLConnection.HTTP_NOT_FOUND -> R.string.web_error_not_found
        statusCode == UPGRADE_REQUIRED_CODE -> R.string.web_error_upgrade_required
        // until excludes the upper bound, so this range covers 400 through 499.
        statusCode in HttpURLConnection.HTTP_BAD_REQUEST until HttpURLConnection.HTTP_INTERNAL_ERROR -> R.string.web_error_client
        // Covers 500 through 599.
        statusCode in HttpURLConnection.HTTP_INTERNAL_ERROR until 600 -> R.string.web_error_server
        // Only reached for codes outside 400–599.
        pullToRefresh -> R.string.web_error_pull_to_refresh
        else -> R.string.web_error_generic
    }
}

/**
 * The market scheme is handled by an installed store app. If no activity resolves it,
 * ActivityNotFoundException is caught and logged as a warning, and the same package id is opened
 * through the web URL instead.
 */
internal fun openGooglePlay(activity: Activity, packageName: String = "com.example.karate_mma") {
    val marketUri = Uri.parse("market://details?id=$packageName")
    val webUri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")

    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, marketUri))
    } catch (ex: ActivityNotFoundException) {
        logcat(TAG, LogPriority.WARN) { ex.asLog() }

        activity.startActivity(Intent(Intent.ACTION_VIEW, webUri))
    }
}
