/*
 * Wraps a ChangePasscode so the screen can submit a passcode change and react to the outcome.
 * validatePasscode forwards both values to change, passing the caller's error callback through
 * untouched along with a success callback that runs onComplete. The complexity rules are not used
 * inside this class; the screen reads them from here.
 */
package com.tallera.secure70.screens.updatePasscode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.enums.ResultCodes
import com.tallera.secure70.networking.resultClasses.ComplexityRules
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.utils.MsmCallback
import com.tallera.secure70.utils.ChangePasscode

class UpdatePasscodeViewModel(
    private val changePasscode: ChangePasscode,
    val passcodeComplexityRules: ComplexityRules,
    private val onComplete: () -> Unit
) : ViewModel() {


    fun validatePasscode(old:String, new:String, setPasscodeError: (ResultCodes) -> Unit) {
        changePasscode.change(
            old = old,
            newPasscode = new,
            onError = setPasscodeError,
            onSuccess = passcodeSuccess()
        )
    }

    /**
     * Builds a new success callback on each call; the callback ignores the result it receives and
     * just invokes onComplete.
     */
    private fun passcodeSuccess(): MsmCallback.Success<ResultCodeResult> {
        return object: MsmCallback.Success<ResultCodeResult>{
            override fun onSuccess(it: ResultCodeResult) {
                onComplete()
            }
        }
    }

    companion object {
        fun factory(
            changePasscode: ChangePasscode, passcodeComplexityRules: ComplexityRules,
            onComplete: () -> Unit
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * Returns an UpdatePasscodeViewModel whatever modelClass is asked for, cast to T
                 * without a check.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return UpdatePasscodeViewModel(
                        changePasscode,
                        passcodeComplexityRules,
                        onComplete
                    ) as T
                }
            }
        }
    }
}
