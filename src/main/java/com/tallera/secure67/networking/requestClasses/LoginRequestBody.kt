/*
 * Carries login credentials and an optional password change, plus the device details the server
 * receives with them.
 */
package com.tallera.secure67.networking.requestClasses

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType

/**
 * When omitted, binaryToken takes the configured value, or a single space if that value is null.
 */
data class LoginRequestBody(
    val transactionId: String,
    val license: String,
    val username: String,
    val password: String,
    val updatePassword: Boolean,
    val newPassword: String,
    val binaryToken: String = DataAccess.Config().binaryToken ?: " ",
    val deviceInfo: String = DataAccess.Config().deviceInfo,
    val connectionType: Int = ConnectionType.Android.value,
    val deviceType: Int = DeviceType.Android.value,
)
