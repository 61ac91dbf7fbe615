/*
 * Request body for resetting a user's email login; device fields get defaults when omitted.
 */
package com.tallera.secure70.networking.requestClasses

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType

data class ResetEmailUserRequestBody(
    val license: String,
    val sessionToken: String,
    val contactId: Int,
    val username: String,
    val password: String,
    val passcode: String,
    val binaryToken: String = DataAccess.Config().binaryToken ?: ".",
    val deviceInfo: String = DataAccess.Config().deviceInfo,
    val connectionType: Int = ConnectionType.Android.value,
    val deviceType: Int = DeviceType.Android.value
)
