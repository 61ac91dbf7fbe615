/*
 * Assigns each SSO login type an integer in type, from 0 for Contact up to 3 for SharedDevice.
 */
package com.tallera.common.enums

enum class SSOLoginType(val type: Int) {
    Contact(0),
    Admin(1),
    Web(2),
    SharedDevice(3);
}
