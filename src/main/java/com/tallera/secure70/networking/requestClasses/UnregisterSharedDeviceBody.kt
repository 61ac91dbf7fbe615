package com.tallera.secure70.networking.requestClasses

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType

/**
 * The admin credentials that unregister this device; the transaction id travels in the
 * MsmTransactionId header. A null binaryToken is sent as ".".
 */
data class UnregisterSharedDeviceBody(
    val license: String,
    val adminLogin: String,
    val adminPassword: String,
    val binaryToken: String = DataAccess.Config().binaryToken ?: ".",
    val connectionType: Int = ConnectionType.Android.value,
    val deviceType: Int = DeviceType.Android.value
)
