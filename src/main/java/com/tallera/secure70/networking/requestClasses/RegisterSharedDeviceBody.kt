/*
 * Holds the registration data for a shared device authorised by admin login credentials.
 */
package com.tallera.secure70.networking.requestClasses

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType

/**
 * Device fields default from config on each construction, with "." replacing a null binaryToken.
 */
data class RegisterSharedDeviceBody(
    val license: String,
    val adminLogin: String,
    val adminPassword: String,
    val phoneNumber: String,
    val binaryToken: String = DataAccess.Config().binaryToken ?: ".",
    val deviceInfo: String = DataAccess.Config().deviceInfo,
    val connectionType: Int = ConnectionType.Android.value,
    val deviceType: Int = DeviceType.Android.value
)
