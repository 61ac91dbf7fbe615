/*
 * Sends notification-setting changes and, once each one succeeds, refreshes login info through the
 * getLoginInfo function passed in. refreshLoginInfo builds the shared Success handler.
 * enableNotifications and both sound updates pass no completion callback and no error handler.
 * disableNotificationsRequest passes its caller's onComplete and error handler. updateContactSound
 * chooses between the high and normal sound endpoints by priority.
 */
package com.tallera.secure70.repositories

import com.tallera.common.enums.Priority
import com.tallera.secure70.networking.base.RequestQueue
import com.tallera.secure70.networking.requestClasses.DisableNotificationsRequestBody
import com.tallera.secure70.networking.requestClasses.NewValueIntRequestBody
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.services.NotificationService
import com.tallera.secure70.networking.utils.MsmCallback.MsmError
import com.tallera.secure70.networking.utils.MsmCallback.Success

class NotificationRepo(
    private val getLoginInfo: (Boolean, () -> Unit) -> Unit,
    private val requestQueue: RequestQueue
) {

    private val notificationService = requestQueue.createService(NotificationService::class.java)

    /**
     * The response body is ignored. On success, getLoginInfo is always called with true and the
     * given onComplete, which defaults to a no-op.
     */
    private fun refreshLoginInfo(
        onComplete: () -> Unit = {}
    ) = object : Success<ResultCodeResult> {
        override fun onSuccess(it: ResultCodeResult) {
            getLoginInfo.invoke(true, onComplete)
        }
    }

    fun enableNotifications() {
        val call = notificationService.enableNotification()

        requestQueue.addToQueue(
            refreshLoginInfo(),
            null,
            call,
            true
        )
    }

    fun disableNotificationsRequest(
        startTime: String,
        endTime: String,
        awayMessage: String,
        type: Int,
        onComplete: () -> Unit,
        onDisableNotificationError: MsmError
    ) {
        // Arguments are passed in the order startTime, endTime, type, awayMessage, which differs
        // from this method's parameter order; keep that mapping if the body's constructor changes.
        val call = notificationService.disableNotifications(
            DisableNotificationsRequestBody(
                startTime,
                endTime,
                type,
                awayMessage
            )
        )

        requestQueue.addToQueue(
            refreshLoginInfo(onComplete),
            onDisableNotificationError,
            call,
            true
        )
    }

    fun updateContactSound(
        priority: Priority,
        ringtoneResource: Int
    ) {
        // Only Priority.High uses the high-priority endpoint; every other priority value updates
        // the normal contact sound.
        if (priority == Priority.High) {
            updateHighPrioritySound(ringtoneResource)
        } else {
            updateNormalPrioritySound(ringtoneResource)
        }
    }

    private fun updateHighPrioritySound(ringtoneResource: Int) {
        // The ringtone resource id is sent unchanged in a NewValueIntRequestBody. No error handler
        // is given, so only success triggers the login info refresh.
        val call = notificationService.updateContactHighPrioritySound(
            NewValueIntRequestBody(
                ringtoneResource
            )
        )

        requestQueue.addToQueue(
            refreshLoginInfo(),
            null,
            call,
            true
        )
    }

    private fun updateNormalPrioritySound(ringtoneResource: Int) {
        // Same request shape as the high-priority update, but sent to the normal sound endpoint.
        val call = notificationService.updateContactSound(
            NewValueIntRequestBody(
                ringtoneResource
            )
        )

        requestQueue.addToQueue(
            refreshLoginInfo(),
            null,
            call,
            true
        )
    }
}
