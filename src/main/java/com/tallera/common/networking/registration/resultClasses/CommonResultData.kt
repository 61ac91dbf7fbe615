/*
 * Fields each result payload exposes: type tag, result code, error message.
 */
package com.tallera.common.networking.registration.resultClasses

import com.tallera.common.enums.ResultCodes

interface CommonResultData {
    val type: String
    val resultCode: ResultCodes
    val errorMessage: String
}
