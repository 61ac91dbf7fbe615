/*
 * Bundles an SSO request's fields. Callers give the login type, username and license. deviceInfo
 * and binaryToken default to values from a fresh DataAccess.Config() read at construction, and
 * both type enums default to Android.
 */
package com.tallera.secure68.models

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType
import com.tallera.common.enums.SSOLoginType

class SSORequestData(
    val ssoType: SSOLoginType,
    val username: String,
    val license: String,
    val deviceInfo: String = DataAccess.Config().deviceInfo,
    val connectionType:ConnectionType = ConnectionType.Android,
    val deviceType: DeviceType = DeviceType.Android,
    val binaryToken: String? = DataAccess.Config().binaryToken,
    val notificationUrl:String = ""
)
