/*
 * Runs shared-device registration in its own NavHost on the same SetupAccountViewModel. The agent
 * authentication mode picks either the standard admin login or the admin SSO screen. After a
 * successful SSO, the view model gets navigateToSharedSsoPhoneNumber, which opens the phone number
 * screen with the session token in the route. Routes come from SharedDeviceSetupActions, which
 * wraps this NavHost's controller.
 */
package com.tallera.secure68.screens.registration.setupAccount

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.tallera.common.enums.AuthModes
import com.tallera.common.enums.SSOLoginType
import com.tallera.secure68.models.SSORequestData
import com.tallera.secure68.screens.registration.screens.SharedDeviceAdminStandardLoginScreen
import com.tallera.secure68.screens.registration.screens.SharedDeviceSsoPhoneNumberScreen
import com.tallera.secure68.sso.SSOScreen

/**
 * Registering a shared device: an admin signs in (standard or SSO, by the agent authentication
 * mode); after SSO the device's phone number is asked for with the admin session token.
 */
@Composable
fun SetupSharedDeviceNavHost(setupAccountViewModel: SetupAccountViewModel) {
    val systemConfig = setupAccountViewModel.systemConfig.data
    // This reads agentAuthenticationMode; the user registration flow reads authenticationMode
    // instead.
    val startDestination =
        if (systemConfig.value.agentAuthenticationMode == AuthModes.SSO) SharedDeviceNavigation.SETUP_SHARED_DEVICE_ADMIN_SSO
        else SharedDeviceNavigation.SETUP_SHARED_DEVICE_ADMIN_STANDARD
    val navController = rememberNavController()
    val actions = remember(navController) { SharedDeviceSetupActions(navController) }
    NavHost(navController, startDestination) {
        composable(SharedDeviceNavigation.SETUP_SHARED_DEVICE_ADMIN_STANDARD) {
            // The screen calls registerSharedDevice directly, with registering set to true.
            SharedDeviceAdminStandardLoginScreen(setupAccountViewModel::registerSharedDevice, registering = true)
        }
        composable(SharedDeviceNavigation.SETUP_SHARED_DEVICE_ADMIN_SSO) {
            SSOScreen(
                onTokenRetrieved = setupAccountViewModel.ssoAdminLoginSuccess(actions.navigateToSharedSsoPhoneNumber),
                authResource = systemConfig.value.agentAuthenticationResource,
                data = SSORequestData(SSOLoginType.Admin, " ", setupAccountViewModel.license),
                goToAccounts = setupAccountViewModel.appActions::appToAccounts,
                showLoading = true,
                groupName = systemConfig.groupName
            )
        }
        // requireNotNull throws IllegalArgumentException if sessionToken is absent, whereas the
        // account flow's token falls back to an empty string.
        composable("${SharedDeviceNavigation.SSO_PHONE_NUMBER}/{sessionToken}") { entry ->
            SharedDeviceSsoPhoneNumberScreen(
                setupAccountViewModel,
                requireNotNull(entry.arguments?.getString("sessionToken"))
            )
        }
    }
}
