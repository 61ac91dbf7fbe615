/*
 * Lists the common fields a response payload exposes: error message, result code and type.
 */
package com.tallera.secure67.networking.utils

import com.tallera.common.enums.ResultCodes

interface MsmResponseData {
    val errorMessage: String
    val resultCode: ResultCodes
    val type: String
}
