/*
 * Changes notification and contact sound settings on the server. After each successful change it
 * calls the supplied getLoginInfo with true and a completion action so login details are
 * refreshed. Every request goes through the request queue with loading shown and the account
 * license. Only disabling notifications takes an error callback; the other requests pass null.
 * Sound updates are routed by priority.
 */
package com.tallera.secure67.repositories

import com.tallera.common.enums.Priority
import com.tallera.common.models.Account
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.requests.DisableNotifications
import com.tallera.secure67.networking.requests.EnableNotifications
import com.tallera.secure67.networking.requests.UpdateContactHighPrioritySound
import com.tallera.secure67.networking.requests.UpdateContactSound
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class NotificationRepo(
    private val account: Account,
    private val getLoginInfo: (Boolean, () -> Unit) -> Unit,
    private val requestQueue: RequestQueue
) {

    /**
     * No completion action is given, so the default empty lambda is passed on to getLoginInfo.
     */
    fun enableNotifications() {
        EnableNotifications(
            onSuccess = refreshLoginInfo(),
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license
        ).addToQueue()
    }

    /**
     * onComplete runs only after success, via getLoginInfo; on error only
     * onDisableNotificationError is involved. startTime and endTime are passed through unchanged
     * as startUtc and endUtc.
     */
    fun disableNotificationsRequest(
        startTime: String,
        endTime: String,
        awayMessage: String,
        type: Int,
        onComplete: () -> Unit,
        onDisableNotificationError: MsmCallback.MsmError,
    ) {
        DisableNotifications(
            onSuccess = refreshLoginInfo(onComplete),
            onError = onDisableNotificationError,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            startUtc = startTime,
            endUtc = endTime,
            awayMessageType = type,
            message = awayMessage
        ).addToQueue()
    }

    /**
     * Each call makes a new callback that ignores the EmptyResult and only triggers the login
     * refresh.
     */
    private fun refreshLoginInfo(
        onComplete: () -> Unit = {}
    ) = object : MsmCallback.Success<EmptyResult> {
        override fun onSuccess(result: EmptyResult) {
            getLoginInfo(true, onComplete)
        }
    }

    /**
     * High goes to the high-priority request; every other priority value goes to the normal sound
     * request.
     */
    fun updateContactSound(
        priority: Priority,
        ringtoneResource: Int
    ) = if (priority == Priority.High) {
        updateHighPrioritySound(ringtoneResource)
    } else {
        updateNormalPrioritySound(ringtoneResource)
    }


    /**
     * Refreshes login info on success with no completion action; failures have no error callback
     * here.
     */
    private fun updateHighPrioritySound(ringtoneResource: Int) {
        UpdateContactHighPrioritySound(
            refreshLoginInfo(),
            null,
            requestQueue,
            true,
            account.license,
            ringtoneResource
        ).addToQueue()
    }

    private fun updateNormalPrioritySound(ringtoneResource: Int) {
        UpdateContactSound(
            refreshLoginInfo(),
            null,
            requestQueue,
            true,
            account.license,
            ringtoneResource
        ).addToQueue()
    }
}
