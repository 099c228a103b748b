/*
 * Replaces a WebView's JavaScript console handling and its alert/confirm prompts. Console text is
 * logged along with the session's current visit location. Prompts are shown as non-cancelable
 * Material dialogs, and each dialog button settles the pending JsResult, so the page's script
 * waits until the user taps one.
 */
package com.velvotor.androidai.features.web

import logcat.LogPriority
import logcat.logcat

import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import dev.fenlario.core.turbo.session.Session
import dev.fenlario.core.turbo.webview.FenlarioWebChromeClient

/**
 * An implementation of a Chrome Client that replaces default JS alert()/confirm() dialogs with
 * styled versions. JS console messages are logged together with the current visit location.
 */
class JumpstartChromeClient(session: Session) : FenlarioWebChromeClient(session) {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        val location = session.currentVisit?.location
        javascriptMessageReceived(location, consoleMessage)
        // Returning true marks the message as handled, so WebView skips its default console
        // logging.
        return true
    }

    private fun javascriptMessageReceived(
        location: String?,
        consoleMessage: ConsoleMessage?,
    ) {
        // Either part prints as "null" when there is no current visit or no message.
        logcat(LogPriority.DEBUG) { "$location: ${consoleMessage?.message()}" }
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?,
    ): Boolean {
        // Without a view there is no context for a dialog; returning false lets WebView fall back
        // to its default prompt.
        val context = view?.context ?: return false
        MaterialAlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(context.getString(android.R.string.ok)) { dialog, _ ->
                dialog.cancel()
                result?.confirm()
            }.setCancelable(false)
            .create()
            .show()
        return true
    }

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?,
    ): Boolean {
        val context = view?.context ?: return false
        MaterialAlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(context.getString(android.R.string.ok)) { dialog, _ ->
                dialog.cancel()
                // confirm() makes the page's confirm() call return true; cancel() below makes it
                // return false.
                result?.confirm()
            }.setNegativeButton(context.getString(android.R.string.cancel)) { dialog, _ ->
                dialog.cancel()
                result?.cancel()
            }.setCancelable(false)
            .create()
            .show()
        return true
    }
}
