/*
 * Represents the main screen's commands: either do nothing, or show tabs from observable data.
 */
package com.velvotor.androidai.main

import androidx.lifecycle.LiveData
import com.velvotor.androidai.http.models.NavigationTabData

sealed class MainCommand {
    object Idle : MainCommand()
    data class ShowTabs(val tabs: LiveData<List<NavigationTabData>>) : MainCommand()
}
