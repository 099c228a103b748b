/*
 * Turns user sign-in state, jumpstart configuration and notification badge counts into what the
 * main screen shows. Two flows collected in init drive it: user state picks the MainCommand, and
 * badge counts rewrite the tab list. ShowTabs carries the tabs LiveData itself, so later badge
 * updates reach observers of tabs already shown. onNotification emits a URL only once per message
 * id.
 */
package com.velvotor.androidai.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import data.JumpstartConfiguration
import data.UserRepository
import data.UserState
import notifications.JumpstartNotificationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import util.coroutineScopeFor
import logcat.logcat

class JumpstartViewModel(
    private val userRepository: UserRepository,
    val jumpstartConfiguration: JumpstartConfiguration,
    val jumpstartNotificationManager: JumpstartNotificationManager,
) : ViewModel() {

    val url: LiveData<String?> get() = urlEvents
    val state: LiveData<MainCommand> get() = _state

    private val _state = MutableLiveData<MainCommand>()
    private var scope: CoroutineScope? = null

    /**
     * This is read once at construction, and the sign-in check below sizes this list rather than
     * the live tabs value.
     */
    private val defaultTabs = jumpstartConfiguration.defaultTabs()
    private val tabs = MutableLiveData(defaultTabs)
    /**
     * The list is changed in place through add, so this LiveData never notifies observers; it only
     * serves as the seen-set for onNotification.
     */
    private val processedMessageIds = MutableLiveData(arrayListOf<String>())
    private val urlEvents = MutableLiveData<String?>()

    init {
        jumpstartNotificationManager.badgeCounts
            .onEach(::updateBadgeCounts)
            .launchIn(coroutineScopeFor(this, scope))

        userRepository.userState
            .onEach { userState ->
                when (userState) {
                    // With jumpstart enabled, two default tabs give ShowTabs and one gives Idle.
                    // With jumpstart disabled, tabs always show.
                    UserState.SignedIn -> {
                        if (jumpstartConfiguration.isEnabled) {
                            if (defaultTabs.size > 1) {
                                _state.value = MainCommand.ShowTabs(tabs)
                            } else {
                                _state.value = MainCommand.Idle
                            }
                        } else {
                            _state.value = MainCommand.ShowTabs(tabs)
                        }
                    }
                    UserState.SignedOut -> {
                        // Every sign-out calls the manager's cancel with null before the screen
                        // state is chosen.
                        jumpstartNotificationManager.cancel(null)

                        if (jumpstartConfiguration.isEnabled) {
                            _state.value = MainCommand.Idle
                        } else {
                            _state.value = MainCommand.ShowTabs(tabs)
                        }
                    }
                }
            }
            .launchIn(coroutineScopeFor(this, scope))
    }

    private fun isProcessed(messageId: String): Boolean =
        processedMessageIds.value?.contains(messageId) ?: false

    private fun markProcessed(messageId: String) {
        processedMessageIds.value?.add(messageId)
    }

    // Only tabs that show a notification badge take the new count.
    fun updateBadgeCounts(count: Int) {
        // Example: tabs with badge flags true,false and counts 0,3 become 5,3 for a count of 5. A
        // null tabs value stays null.
        tabs.value = tabs.value?.map {
            it.copy(count = if (it.showNotificationBadge) count else it.count)
        }
    }

    fun onNotification(messageId: String, url: String) {
        if (isProcessed(messageId)) {
            logcat { "Notification already processed, skipping." }
            return
        }

        // The URL is emitted before the id is recorded, and a repeated id returns above without a
        // new emission.
        urlEvents.value = url
        markProcessed(messageId)
    }
}
