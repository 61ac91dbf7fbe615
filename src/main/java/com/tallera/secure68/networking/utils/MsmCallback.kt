/*
 * Groups two single-method callbacks: one receives a successful result, one receives a result
 * code.
 */
package com.tallera.secure68.networking.utils

import com.tallera.common.enums.ResultCodes

class MsmCallback {

    fun interface Success<T : MsmResponseResult> {
        fun onSuccess(data: T)
    }

    fun interface MsmError {
        fun resultCodeError(resultCode: ResultCodes): Boolean
    }
}
