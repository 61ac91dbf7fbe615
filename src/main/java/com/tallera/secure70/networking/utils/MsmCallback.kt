/*
 * Groups two single-method callback types: one receiving success data, one returning a Boolean for
 * a result code.
 */
package com.tallera.secure70.networking.utils

import com.tallera.common.enums.ResultCodes

class MsmCallback {
    fun interface Success<T> {
        fun onSuccess(data: T)
    }

    fun interface MsmError {
        fun resultCodeError(resultCode: ResultCodes): Boolean
    }
}
