/*
 * Carries login credentials, an optional password change, and device fields that get defaults when
 * callers omit them.
 */
package com.tallera.secure68.networking.requestClasses

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType

/**
 * Defaults are read from the config at each construction, and a null binaryToken becomes a single
 * space.
 */
data class LoginRequestBody(
    val transactionId: String,
    val license: String,
    val username: String,
    val password:String,
    val updatePassword: Boolean,
    val newPassword: String,
    val binaryToken: String = DataAccess.Config().binaryToken?: " ",
    val deviceInfo: String = DataAccess.Config().deviceInfo,
    val connectionType: Int = ConnectionType.Android.value,
    val deviceType:Int = DeviceType.Android.value
)
