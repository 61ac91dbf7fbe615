/*
 * Changes a passcode from old to new, reporting failures through onError and success through the
 * callback.
 */
package com.tallera.secure68.utils

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

interface ChangePasscode {
    fun change(old: String, newPasscode: String, onError: (ResultCodes) -> Unit, onSuccess: MsmCallback.Success<EmptyResult>)
}
