package com.tallera.secure67.networking.utils

import com.tallera.common.enums.ResultCodes

interface MsmResponseData {
    val errorMessage: String
    /**
     * May be null, so readers must handle a response without a code.
     */
    val resultCode: ResultCodes?
    val type: String
}
