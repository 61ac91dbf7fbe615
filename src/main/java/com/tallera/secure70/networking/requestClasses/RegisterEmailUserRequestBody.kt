/*
 * Carries a session token, contact id, credentials and a passcode for registering an email user,
 * with device fields filled from configuration by default.
 */
package com.tallera.secure70.networking.requestClasses

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType

/**
 * Unlike RegisterEmailUser2RequestBody it has no password-update pair; when configuration returns
 * a null binaryToken, the field holds "." instead.
 */
data class RegisterEmailUserRequestBody(
    val sessionToken: String,
    val contactId: Int,
    val userName: String,
    val password: String,
    val passcode: String,
    val binaryToken: String = DataAccess.Config().binaryToken ?: ".",
    val deviceInfo: String = DataAccess.Config().deviceInfo,
    val connectionType: Int = ConnectionType.Android.value,
    val deviceType: Int = DeviceType.Android.value
)
