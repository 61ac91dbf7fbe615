/*
 * Declares the settings destinations as singleton route objects grouped in one interface. Every
 * one except Passcode is a no-parameter route.
 */
package com.tallera.secure70.screens.settings

import com.tallera.simpleComposeNavigation.NoParamsRoute
import com.tallera.simpleComposeNavigation.SimpleNavParamType
import com.tallera.simpleComposeNavigation.SimpleNavRoute

interface SettingsDialogs {
    object Settings : NoParamsRoute

    object DisplayName: NoParamsRoute

    object PhoneNumber : NoParamsRoute

    object Email : NoParamsRoute

    object NotificationInterval : NoParamsRoute

    object Password : NoParamsRoute

    data class PasscodeParams(val turnOnBiometric: Boolean)

    /**
     * The annotation names PasscodeParams as Passcode's parameter type, matching the type argument
     * of its SimpleNavRoute.
     */
    @SimpleNavParamType(PasscodeParams::class)
    object Passcode : SimpleNavRoute<PasscodeParams>

    object Theme : NoParamsRoute

    object QuickPhrases : NoParamsRoute
}
