/*
 * Route name strings for the shared-device setup screens; the SSO phone-number route is used with
 * a trailing path segment.
 */
package com.tallera.secure70.screens.registration.setupAccount

internal object SharedDeviceNavigation {

    const val SSO_PHONE_NUMBER = "ssoPhoneNumber"
    const val SETUP_SHARED_DEVICE_ADMIN_SSO = "sharedDeviceSso"
    const val SETUP_SHARED_DEVICE_ADMIN_STANDARD = "sharedDeviceStandard"

}
