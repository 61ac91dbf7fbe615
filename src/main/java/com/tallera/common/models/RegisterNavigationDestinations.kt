/*
 * Compile-time string constants naming destinations, usable wherever a constant expression is
 * required.
 */
package com.tallera.common.models

object RegisterNavigationDestinations {
    const val RegisterLicense = "setupLicense"
    const val SetupAccount67 = "setupAccount67"
    const val SetupAccount68 = "setupAccount68"
    const val SetupAccount70 = "setupAccount70"
}
