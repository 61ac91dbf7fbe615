/*
 * Holds the fields for registering a new user; trailing fields default from stored config and
 * platform enums when the caller omits them.
 */
package com.tallera.secure70.networking.requestClasses

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType
import com.tallera.common.enums.NotificationChannelDefinitions

/**
 * Defaults are evaluated on each construction, a null binaryToken becomes ".", and sound sends the
 * enum's ordinal, which changes if NotificationChannelDefinitions is reordered.
 */
data class RegisterNewUserRequestBody(
    val license: String, val displayName: String,
    val username: String, val password: String,
    val passcode: String, val registerPassword: String,
    val sound: Int = NotificationChannelDefinitions.Ringin.ordinal,
    val binaryToken: String = DataAccess.Config().binaryToken ?: ".",
    val deviceInfo: String = DataAccess.Config().deviceInfo,
    val connectionType: Int = ConnectionType.Android.value,
    val deviceType: Int = DeviceType.Android.value
)
