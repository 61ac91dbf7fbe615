/*
 * Checks and changes the account's passcode through the request queue, always with loading shown.
 * Both public passcode methods funnel into one private five-argument validatePasscode that builds
 * ValidatePasscode. Biometric results are reported by a separate BiometricPasscode request.
 * Outcomes come back only through the callbacks given.
 */
package com.tallera.secure67.repositories

import com.tallera.common.models.Account
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.requests.BiometricPasscode
import com.tallera.secure67.networking.requests.ValidatePasscode
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

class MainRepo(
    val account: Account,
    private val requestQueue: RequestQueue
) {

    /*
        Attempt to update or validate passcode
     */
    private fun validatePasscode(
        oldPasscode: String,
        newPasscode: String,
        updatePasscode: Boolean,
        onSuccess: MsmCallback.Success<EmptyResult>,
        onError: MsmCallback.MsmError
    ) {
        ValidatePasscode(
            onSuccess = onSuccess,
            onError = onError,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            passcode = oldPasscode,
            updatePasscode = updatePasscode,
            newPasscode = newPasscode
        ).addToQueue()
    }

    /**
     * Change path: the old passcode is sent as the passcode to check, with updatePasscode true and
     * the new one alongside.
     */
    fun changePasscode(
        oldPasscode: String,
        newPasscode: String,
        onSuccess: MsmCallback.Success<EmptyResult>,
        onError: MsmCallback.MsmError
    ) = validatePasscode(oldPasscode, newPasscode, true, onSuccess, onError)

    /**
     * This three-argument overload resolves to the private five-argument one, sending an empty
     * newPasscode with updatePasscode false.
     */
    fun validatePasscode(
        passcode: String,
        onSuccess: MsmCallback.Success<EmptyResult>,
        onError: MsmCallback.MsmError
    ) = validatePasscode(passcode, "", false, onSuccess, onError)

    /**
     * Only the biometric outcome flag is sent; no passcode goes with this request.
     */
    fun validateBiometricPasscode(
        validated: Boolean,
        onSuccess: MsmCallback.Success<EmptyResult>,
        onError: MsmCallback.MsmError
    ) {
        BiometricPasscode(
            onSuccess = onSuccess,
            onError = onError,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            validated = validated
        ).addToQueue()
    }

}
