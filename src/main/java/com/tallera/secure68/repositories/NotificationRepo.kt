/*
 * Sends notification and contact-sound change requests for one account. Each request is built with
 * the account's license and the shared request queue, then queued. Every success callback comes
 * from refreshLoginInfo, so each change is followed by a getLoginInfo call with true and an
 * optional completion lambda. Only disabling passes an error handler; the other requests pass
 * null.
 */
package com.tallera.secure68.repositories

import com.tallera.common.enums.Priority
import com.tallera.common.models.Account
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.requests.DisableNotifications
import com.tallera.secure68.networking.requests.EnableNotifications
import com.tallera.secure68.networking.requests.UpdateContactHighPrioritySound
import com.tallera.secure68.networking.requests.UpdateContactSound
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class NotificationRepo(
    private val account: Account,
    private val getLoginInfo: (Boolean, () -> Unit) -> Unit,
    private val requestQueue: RequestQueue) {

    fun enableNotifications() {
        // No completion is supplied here, so after the refresh runs, the default empty lambda is
        // invoked and the caller gets no signal that the change finished.
        val enableNoti = EnableNotifications(
            refreshLoginInfo(),
            null,
            requestQueue,
            true,
            account.license
        )
        enableNoti.addToQueue()
    }

    fun disableNotificationsRequest(
        startTime: String,
        endTime: String,
        awayMessage: String,
        type: Int,
        onComplete: () -> Unit,
        onDisableNotificationError: MsmCallback.MsmError
    ) {
        // onComplete is not called directly on success; it is handed to getLoginInfo and runs only
        // through that refresh path. Failures go to onDisableNotificationError.
        val disableNoti = DisableNotifications(
            refreshLoginInfo(onComplete),
            onDisableNotificationError,
            requestQueue,
            true,
            account.license,
            startTime,
            endTime,
            type,
            awayMessage
        )
        disableNoti.addToQueue()
    }

    /**
     * A new callback object is made for each request. The EmptyResult payload is ignored, and
     * success only triggers getLoginInfo(true, onComplete). When no lambda is passed, onComplete
     * defaults to a no-op.
     */
    private fun refreshLoginInfo(onComplete: () -> Unit = {}): MsmCallback.Success<EmptyResult> {
        return object : MsmCallback.Success<EmptyResult> {
            override fun onSuccess(data: EmptyResult) {
                getLoginInfo.invoke(true, onComplete)
            }
        }
    }

    fun updateContactSound(priority: Priority, ringtoneResource: Int) {
        // Only Priority.High uses the high-priority request; every other Priority value falls
        // through to the normal-sound request.
        if (priority == Priority.High) {
            updateHighPrioritySound(ringtoneResource)
        } else {
            updateNormalPrioritySound(ringtoneResource)
        }
    }

    private fun updateHighPrioritySound(ringtoneResId: Int) {
        // The ringtone resource id is sent as the request's sound value without change, and no
        // error handler is supplied.
        val updateContactHighPrioritySound = UpdateContactHighPrioritySound(
            onSuccess = refreshLoginInfo(),
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            sound = ringtoneResId
        )
        updateContactHighPrioritySound.addToQueue()
    }

    private fun updateNormalPrioritySound(ringtoneResId: Int) {
        val updateContactSound = UpdateContactSound(
            onSuccess = refreshLoginInfo(),
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            sound = ringtoneResId
        )
        updateContactSound.addToQueue()
    }
}
