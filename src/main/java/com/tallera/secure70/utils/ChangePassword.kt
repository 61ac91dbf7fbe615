/*
 * Declares a password change: failure gives a ResultCodes value, and success calls onComplete.
 */
package com.tallera.secure70.utils

import com.tallera.common.enums.ResultCodes

interface ChangePassword{
    fun change(oldPassword: String, newPassword: String, onError: (error: ResultCodes) -> Unit, onComplete: () -> Unit)
}
