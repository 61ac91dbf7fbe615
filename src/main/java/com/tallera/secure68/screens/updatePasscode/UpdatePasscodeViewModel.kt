/*
 * Sends an old and new passcode to ChangePasscode. On success it runs the onComplete callback
 * given at construction. On failure the caller's setPasscodeError receives a ResultCodes value.
 * The complexity rules are only stored and exposed as a public property.
 */
package com.tallera.secure68.screens.updatePasscode

import androidx.lifecycle.ViewModel
import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.responseClasses.ComplexityRules
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.utils.ChangePasscode

class UpdatePasscodeViewModel(
    private val changePasscode: ChangePasscode,
    val passcodeComplexityRules: ComplexityRules,
    private val onComplete: () -> Unit
) : ViewModel() {

    fun validatePasscode(old: String, new: String, setPasscodeError: (code: ResultCodes) -> Unit) {
        changePasscode.change(old, new, setPasscodeError, passcodeSuccess())
    }

    /**
     * Builds a new callback on each validatePasscode call. It ignores the EmptyResult payload and
     * only triggers onComplete.
     */
    private fun passcodeSuccess(): MsmCallback.Success<EmptyResult> {
        return object : MsmCallback.Success<EmptyResult> {
            override fun onSuccess(it: EmptyResult) {
                onComplete()
            }
        }
    }
}
