/*
 * Pairs each SSO result code, 0 through 9 without gaps, with its message text.
 */
package com.tallera.common.enums

/**
 * Server response codes for SSO requests
 */
enum class SSOResultCodes(val value: Int, val message: String) {
    OK(0, "Ok"),
    EXCEPTION(1, "Exception"),
    SESSION_EXCEPTION(2, "Invalid SSO Token"),
    INVALID_LOGIN_TYPE(3, "Invalid login type"),
    USERNAME_MISMATCH(4, "Username mismatched"),
    NO_SERVERS(5, "No servers available"),
    INCORRECT_AUTHENTICATION_MODE(6, "Incorrect authentication mode"),
    AUTHENTICATION_FAILURE(7, "Currently unable to sign in. Please try again or contact you administrator."),
    BROWSER_HAS_SESSION(8, "Browser still has SSO session cookie and must be closed"),
    /**
     * Repeats the text of ResultCodes.RegisterDeviceWrongUser, which is also 9, while
     * ResultCodes.LoginInvalidDevice is 8 with different text.
     */
    LOGIN_INVALID_DEVICE(9, "Your device has already been registered under a different user. Please contact your administrator to retrieve your login credentials.");
}
