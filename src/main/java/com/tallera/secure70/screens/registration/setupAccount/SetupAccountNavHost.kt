/*
 * Hosts the account setup flow in its own NavController. It starts on the SSO route when the
 * system config's authentication mode is SSO, and on the existing-user route otherwise. The two
 * registration screens switch between each other through SetupAccountActions. A back press on
 * either one returns to license entry through the caller's callback. Every destination shares one
 * SetupAccountViewModel, which supplies the config, the license and the SSO success handler.
 */
package com.tallera.secure70.screens.registration.setupAccount

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.tallera.common.enums.AuthModes
import com.tallera.common.enums.SSOLoginType
import com.tallera.secure70.models.SSORequestData
import com.tallera.secure70.screens.registration.screens.RegisterExistingUserScreen
import com.tallera.secure70.screens.registration.screens.RegisterNewUserScreen
import com.tallera.secure70.sso.SSOScreen

@Composable
fun SetupAccountNavHost(
    setupAccountViewModel: SetupAccountViewModel,
    navigateBackToEnterLicense: () -> Unit
) {
    // Any authentication mode other than SSO falls back to the existing-user screen.
    val startDestination =
        if (setupAccountViewModel.systemConfig.value.authenticationMode == AuthModes.SSO) {
            SetupAccountNavigation.SINGLE_USER_SSO
        } else {
            SetupAccountNavigation.EXISTING_USER
        }

    val navController = rememberNavController()
    // Keyed on the controller, so the action lambdas are rebuilt only when a new controller is
    // created.
    val actions = remember(navController) { SetupAccountActions(navController) }
    NavHost(navController, startDestination) {
        composable(SetupAccountNavigation.EXISTING_USER) {
            // Back from either registration screen leaves the nested graph entirely instead of
            // popping between existingUser and newUser.
            BackHandler {
                navigateBackToEnterLicense()
            }
            RegisterExistingUserScreen(
                setupAccountViewModel = setupAccountViewModel,
                navigateToNewUser = actions.navigateToNewUser
            )
        }
        composable(SetupAccountNavigation.NEW_USER) {
            BackHandler {
                navigateBackToEnterLicense()
            }
            RegisterNewUserScreen(
                setupAccountViewModel = setupAccountViewModel,
                navigateToExistingUser = actions.navigateToExistingUser
            )
        }
        composable(SetupAccountNavigation.SINGLE_USER_SSO) {
            SSOScreen(
                onTokenRetrieved = setupAccountViewModel.ssoUserLoginSuccess(),
                authResource = setupAccountViewModel.systemConfig.value.authenticationResource,
                data = SSORequestData(
                    ssoType = SSOLoginType.Contact,
                    username = " ",
                    license = setupAccountViewModel.license
                ),
                goToAccounts = setupAccountViewModel.appActions::appToAccounts,
                showLoading = true,
                groupName = setupAccountViewModel.systemConfig.groupName
            )
        }
    }
}
