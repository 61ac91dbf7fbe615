/*
 * Every response payload exposes a result code, type and error message.
 */
package com.tallera.secure68.networking.utils

import com.tallera.common.enums.ResultCodes

interface MsmResponseData {
    val resultCode: ResultCodes
    val type: String
    val errorMessage: String
}
