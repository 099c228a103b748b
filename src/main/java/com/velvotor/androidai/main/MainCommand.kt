package com.velvotor.androidai.main

import androidx.lifecycle.A_2

/**
 * Idle is one shared instance; ShowTabs values compare equal by their tabs.
 */
sealed class MainCommand {
    object Idle : MainCommand()
    data class ShowTabs(val tabs: A_2) : MainCommand()
}
