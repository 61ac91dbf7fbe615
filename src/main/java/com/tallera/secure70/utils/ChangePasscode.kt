/*
 * Declares a passcode change that reports failure as a ResultCodes value and success through an
 * MsmCallback.Success carrying a ResultCodeResult.
 */
package com.tallera.secure70.utils

import com.tallera.common.enums.ResultCodes
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.utils.MsmCallback

interface ChangePasscode{
    fun change(old: String, newPasscode: String, onError: (error: ResultCodes) -> Unit, onSuccess: MsmCallback.Success<ResultCodeResult>)
}
