/*
 * Describes registering an existing user by license rather than session token and contact id,
 * carrying current, new and register passwords plus a passcode.
 */
package com.tallera.secure70.networking.requestClasses

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType

/**
 * The four trailing fields use their defaults unless passed: binaryToken falls back to "." when
 * configuration returns null, and both type fields take the Android enum values.
 */
data class RegisterExistingUserRequestBody(
    val license: String,
    val userName: String,
    val password: String,
    val updatePassword: Boolean,
    val newPassword: String,
    val passcode: String,
    val registerPassword: String,
    val binaryToken: String = DataAccess.Config().binaryToken ?: ".",
    val deviceInfo: String = DataAccess.Config().deviceInfo,
    val connectionType: Int = ConnectionType.Android.value,
    val deviceType: Int = DeviceType.Android.value
)
