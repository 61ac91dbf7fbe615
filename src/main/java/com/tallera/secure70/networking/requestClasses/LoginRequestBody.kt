/*
 * Bundles login credentials, an optional password change and device details into one request body.
 */
package com.tallera.secure70.networking.requestClasses

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType

/**
 * Omitted defaults are evaluated at each construction by calling DataAccess.Config(), and a null
 * binaryToken becomes a single space.
 */
data class LoginRequestBody(
    val license : String,
    val username : String,
    val password : String,
    val updatePassword : Boolean,
    val newPassword : String,
    val deviceInfo : String = DataAccess.Config().deviceInfo,
    val connectionType : Int = ConnectionType.Android.value,
    val deviceType : Int = DeviceType.Android.value,
    val binaryToken : String = DataAccess.Config().binaryToken ?: " "
)
