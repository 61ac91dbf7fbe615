/*
 * Queues device and passcode requests built from the main service, each with the loading flag set
 * to true. The private validatePasscode builds the ValidatePasscodeRequestBody. changePasscode
 * calls it with updatePasscode true and the new passcode. The public validatePasscode overload
 * calls it with updatePasscode false and an empty new passcode. Outcomes go only to the Success
 * and MsmError objects the caller passes in.
 */
package com.tallera.secure70.repositories

import com.tallera.secure70.networking.base.RequestQueue
import com.tallera.secure70.networking.requestClasses.BiometricPasscodeRequestBody
import com.tallera.secure70.networking.requestClasses.ValidatePasscodeRequestBody
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.services.MainService
import com.tallera.secure70.networking.utils.MsmCallback.MsmError
import com.tallera.secure70.networking.utils.MsmCallback.Success

class MainRepo(
    private val requestQueue: RequestQueue
) {

    private val mainService = requestQueue.createService(MainService::class.java)

    fun unassignSharedDevice(
        onUnassignedSharedDeviceComplete: Success<ResultCodeResult>
    ) {
            val call = mainService.unassignSharedDevice()

            // null is passed as the error handler, so only the success callback is supplied for
            // this request.
            requestQueue.addToQueue(
                onUnassignedSharedDeviceComplete,
                null,
                call,
                true
            )
        }

        /**
         * Private worker behind changePasscode and the public validatePasscode. Kotlin tells the
         * two validatePasscode overloads apart by their parameter lists, so renaming or reordering
         * parameters can change which one a call resolves to.
         */
        private fun validatePasscode(
            oldPasscode: String, newPasscode: String,
            updatePasscode: Boolean, onSuccess: Success<ResultCodeResult>,
            onError: MsmError
        ) {
            val call = mainService.validatePasscode(
                ValidatePasscodeRequestBody(
                    passcode = oldPasscode,
                    updatePasscode = updatePasscode,
                    newPasscode = newPasscode
                )
            )

            requestQueue.addToQueue(
                onSuccess,
                onError,
                call,
                true
            )
        }

        fun changePasscode(
            oldPasscode: String,
            newPasscode: String,
            onSuccess: Success<ResultCodeResult>,
            onError: MsmError
        ) {
            validatePasscode(
                oldPasscode,
                newPasscode,
                true,
                onSuccess,
                onError
            )
        }

        fun validatePasscode(
            passcode: String,
            onSuccess: Success<ResultCodeResult>,
            onError: MsmError
        ) {
            validatePasscode(
                passcode,
                "",
                false,
                onSuccess,
                onError
            )
        }

        fun validateBiometricPasscode(
            validated: Boolean,
            onSuccess: Success<ResultCodeResult>,
            onError: MsmError
        ) {
            // Only the validated flag is sent; no passcode value travels with this request.
            val call = mainService.biometricPasscode(
                BiometricPasscodeRequestBody(
                    validated = validated
                )
            )

            requestQueue.addToQueue(
                onSuccess,
                onError,
                call,
                true
            )
        }

        fun updateBinaryToken(binaryToken: String) {
            // Currently does nothing.
        }
    }
