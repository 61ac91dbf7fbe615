/*
 * Wires the update-passcode screen to a ChangePasscode helper. validatePasscode passes the old and
 * new passcodes to ChangePasscode.change, along with the caller's error callback and a success
 * callback. Errors reach setPasscodeError as a ResultCodes value; success runs the
 * constructor-supplied onComplete. The complexity rules are exposed for the screen to read and are
 * never checked here.
 */
package com.tallera.secure67.screens.updatePasscode

import androidx.lifecycle.ViewModel
import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.responseClasses.ComplexityRules
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback
import com.tallera.secure67.utils.ChangePasscode

class UpdatePasscodeViewModel(
    private val changePasscode: ChangePasscode,
    val passcodeComplexityRules: ComplexityRules,
    private val onComplete: () -> Unit
) : ViewModel() {

    fun validatePasscode(
        old: String,
        new: String,
        setPasscodeError: (ResultCodes) -> Unit
    ) {
        changePasscode.change(old, new, setPasscodeError, passcodeSuccess())
    }

    /**
     * Builds a new callback object on each call, and the EmptyResult payload is ignored.
     */
    private fun passcodeSuccess(): MsmCallback.Success<EmptyResult> = object : MsmCallback.Success<EmptyResult> {
        override fun onSuccess(it: EmptyResult) {
            onComplete()
        }
    }

}
