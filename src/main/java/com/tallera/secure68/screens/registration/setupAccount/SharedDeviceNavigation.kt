/*
 * Names the route strings for the shared-device setup screens; SSO_PHONE_NUMBER takes a session
 * token segment.
 */
package com.tallera.secure68.screens.registration.setupAccount

object SharedDeviceNavigation {
    const val SETUP_SHARED_DEVICE_ADMIN_SSO = "sharedDeviceSso"
    const val SETUP_SHARED_DEVICE_ADMIN_STANDARD = "sharedDeviceStandard"
    const val SSO_PHONE_NUMBER = "ssoPhoneNumber"
}
