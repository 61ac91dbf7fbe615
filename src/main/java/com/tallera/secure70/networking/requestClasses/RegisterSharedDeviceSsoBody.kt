/*
 * Same shape as RegisterSharedDeviceBody, but authorised by an admin session instead of a login
 * and password.
 */
package com.tallera.secure70.networking.requestClasses

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType

/**
 * Device and connection fields default exactly as in the other registration bodies.
 */
data class RegisterSharedDeviceSsoBody(
    val license: String,
    val adminSession: String,
    val phoneNumber: String,
    val binaryToken: String = DataAccess.Config().binaryToken ?: ".",
    val deviceInfo: String = DataAccess.Config().deviceInfo,
    val connectionType: Int = ConnectionType.Android.value,
    val deviceType: Int = DeviceType.Android.value
)
