/*
 * Holds the body of an email-user registration request that can also change the password, with
 * device fields defaulting to values read from DataAccess configuration and Android enum values.
 */
package com.tallera.secure70.networking.requestClasses

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType

/**
 * Each default calls DataAccess.Config() again whenever a caller omits that argument; a null
 * binaryToken becomes ".", and newPassword must be given even when updatePassword is false.
 */
data class RegisterEmailUser2RequestBody(
    val sessionToken: String,
    val contactId: Int,
    val userName: String,
    val password: String,
    val updatePassword: Boolean,
    val newPassword: String,
    val binaryToken: String = DataAccess.Config().binaryToken ?: ".",
    val deviceInfo: String = DataAccess.Config().deviceInfo,
    val connectionType: Int = ConnectionType.Android.value,
    val deviceType: Int = DeviceType.Android.value
)
