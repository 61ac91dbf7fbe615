/*
 * Holds the fields for one single sign-on request. When deviceInfo or binaryToken is left out, its
 * default calls DataAccess.Config() again for each new instance.
 */
package com.tallera.secure70.models

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType
import com.tallera.common.enums.SSOLoginType

class SSORequestData(
    val ssoType: SSOLoginType,
    val username: String,
    val license: String,
    val deviceInfo: String = DataAccess.Config().deviceInfo,
    val connectionType: ConnectionType = ConnectionType.Android,
    val deviceType: DeviceType = DeviceType.Android,
    val binaryToken: String? = DataAccess.Config().binaryToken,
    val notificationUrl: String = ""
)
