/*
 * Sends device and passcode requests for one account through the request queue. Each request is
 * queued with addToQueue and shows loading. Passcode change and plain validation share one private
 * validatePasscode overload, and the public entry points differ only in the update flag and the
 * new passcode they pass.
 */
package com.tallera.secure68.repositories

import com.tallera.common.models.Account
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.requests.BiometricPasscode
import com.tallera.secure68.networking.requests.UnassignSharedDevice
import com.tallera.secure68.networking.requests.ValidatePasscode
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback.MsmError
import com.tallera.secure68.networking.utils.MsmCallback.Success

class MainRepo(
    val account: Account,
    private val requestQueue: RequestQueue
) {

    /**
     * Passes null for the error callback, so the caller supplies only a success callback.
     */
    fun unassignSharedDevice(onUnassignedSharedDeviceComplete: Success<EmptyResult>) {
        UnassignSharedDevice(
            onUnassignedSharedDeviceComplete,
            null,
            requestQueue,
            true,
            account.license
        ).addToQueue()
    }

    /**
     * Private five-argument overload. Calls with three arguments resolve to the public
     * validatePasscode, so the two do not clash.
     */
    private fun validatePasscode(
        oldPasscode: String,
        newPasscode: String,
        updatePasscode: Boolean,
        onSuccess: Success<EmptyResult>,
        onError: MsmError,
    ) {
        ValidatePasscode(
            onSuccess,
            onError,
            requestQueue,
            true,
            account.license,
            oldPasscode,
            updatePasscode,
            newPasscode
        ).addToQueue()
    }

    /**
     * Sends the old passcode together with the new one and sets the update flag to true.
     */
    fun changePasscode(
        oldPasscode: String,
        newPasscode: String,
        onSuccess: Success<EmptyResult>,
        onError: MsmError,
    ) {
        validatePasscode(
            oldPasscode,
            newPasscode,
            true,
            onSuccess,
            onError
        )
    }

    /**
     * Checks a passcode without changing it: an empty newPasscode is sent with updatePasscode
     * false.
     */
    fun validatePasscode(
        passcode: String,
        onSuccess: Success<EmptyResult>,
        onError: MsmError,
    ) {
        validatePasscode(
            passcode,
            "",
            false,
            onSuccess,
            onError
        )
    }

    /**
     * Forwards the caller's validated flag instead of a passcode, with the same queueing and
     * loading behaviour as the passcode requests.
     */
    fun validateBiometricPasscode(validated: Boolean, onSuccess: Success<EmptyResult>, onError: MsmError) {
        BiometricPasscode(
            onSuccess,
            onError,
            requestQueue,
            true,
            account.license,
            validated
        ).addToQueue()
    }
}
