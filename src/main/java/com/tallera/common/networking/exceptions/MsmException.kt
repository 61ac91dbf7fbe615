/*
 * An Exception that carries a ResultCodes value for callers to inspect.
 */
package com.tallera.common.networking.exceptions

import com.tallera.common.enums.ResultCodes

class MsmException(val resultCode: ResultCodes) : java.lang.Exception() {
}
