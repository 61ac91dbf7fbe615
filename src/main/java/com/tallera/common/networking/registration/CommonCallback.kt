/*
 * Groups two callback contracts: Success takes a typed CommonResultTypes result, and MsmError, a
 * fun interface, accepts lambdas for ResultCodes failures.
 */
package com.tallera.common.networking.registration

import com.tallera.common.enums.ResultCodes
import com.tallera.common.networking.registration.resultClasses.CommonResultTypes

class CommonCallback {

    interface Success<T: CommonResultTypes> {
        fun onSuccess(data: T)
    }

    fun interface MsmError {
        fun resultCodeError(resultCode: ResultCodes): Boolean
    }

}
