/*
 * Changes the login password, reporting failures or completion.
 */
package com.tallera.secure68.utils

import com.tallera.common.enums.ResultCodes

interface ChangePassword {
    fun change(oldPassword: String, newPassword: String, onError: (ResultCodes) -> Unit, onComplete: () -> Unit)
}
