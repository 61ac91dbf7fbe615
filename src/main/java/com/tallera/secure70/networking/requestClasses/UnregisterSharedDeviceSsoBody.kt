package com.tallera.secure70.networking.requestClasses

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType

/**
 * Same device fields as UnregisterSharedDeviceBody, but adminSession replaces admin login and
 * password.
 */
data class UnregisterSharedDeviceSsoBody(
    val license: String,
    val adminSession: String,
    val binaryToken: String = DataAccess.Config().binaryToken ?: ".",
    val connectionType: Int = ConnectionType.Android.value,
    val deviceType: Int = DeviceType.Android.value
)
