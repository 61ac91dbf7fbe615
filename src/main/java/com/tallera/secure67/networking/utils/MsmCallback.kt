/*
 * Groups the callback contracts: an error handler returns whether it handled a result code, and a
 * success handler gets the typed result.
 */
package com.tallera.secure67.networking.utils

import com.tallera.common.enums.ResultCodes

class MsmCallback {
    interface MsmError {
        infix fun resultCodeError(resultCode: ResultCodes): Boolean
    }

    interface Success<T : MsmResponseResult> {
        infix fun onSuccess(data: T)
    }
}
