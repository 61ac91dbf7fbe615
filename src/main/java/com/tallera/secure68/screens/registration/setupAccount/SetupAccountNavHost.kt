/*
 * Runs device registration as one NavHost sharing a SetupAccountViewModel. The start route depends
 * on the system config's authenticationMode. The routes for moving between screens come from
 * SetupAccountActions, which wraps this NavHost's controller. Screens report results to the view
 * model, and the passcode screen gets its registration token from its route argument.
 */
package com.tallera.secure68.screens.registration.setupAccount

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.tallera.common.enums.AuthModes
import com.tallera.common.enums.SSOLoginType
import com.tallera.secure68.models.SSORequestData
import com.tallera.secure68.screens.registration.screens.EnterPasscodeScreen
import com.tallera.secure68.screens.registration.screens.RegisterExistingUserScreen
import com.tallera.secure68.screens.registration.screens.RegisterNewUserScreen
import com.tallera.secure68.sso.SSOScreen

/**
 * Registration of a user's device: existing user (start), new user, and passcode entry after a new
 * user's passcode was refused; in SSO mode the single-user SSO login. Back on the first two
 * returns to licence entry.
 */
@Composable
fun SetupAccountNavHost(
    setupAccountViewModel: SetupAccountViewModel,
    navigateBackToEnterLicense: () -> Unit
) {
    // systemConfig is read here and also inside the destinations, through .value and groupName.
    val systemConfig = setupAccountViewModel.systemConfig.data
    // Any authentication mode other than SSO starts on existing-user registration.
    val startDestination =
        if (systemConfig.value.authenticationMode == AuthModes.SSO) SetupAccountNavigation.SINGLE_USER_SSO
        else SetupAccountNavigation.EXISTING_USER
    val navController = rememberNavController()
    // The actions are keyed on navController, so they are rebuilt only if a new controller is
    // created.
    val actions = remember(navController) { SetupAccountActions(navController) }
    NavHost(navController, startDestination) {
        composable(SetupAccountNavigation.EXISTING_USER) {
            // Back here calls navigateBackToEnterLicense instead of popping the stack, so
            // switching between the existing-user and new-user screens never leads back to the
            // other one.
            BackHandler { navigateBackToEnterLicense() }
            RegisterExistingUserScreen(
                setupAccountViewModel = setupAccountViewModel,
                navigateToNewUser = actions.navigateToNewUser
            )
        }
        composable(SetupAccountNavigation.NEW_USER) {
            BackHandler { navigateBackToEnterLicense() }
            RegisterNewUserScreen(
                setupAccountViewModel = setupAccountViewModel,
                navigateToExistingUser = actions.navigateToExistingUser,
                navigateToEnterPasscode = actions.navigateToEnterPasscode
            )
        }
        // This route has no BackHandler, so back pops it normally. A missing token argument
        // becomes an empty string and is still passed to enterPasscode.
        composable("${SetupAccountNavigation.ENTER_PASSCODE}/{token}") { backStackEntry ->
            // SetupAccountActions URL-encodes the registration token into the route.
            val token = backStackEntry.arguments?.getString("token") ?: ""
            // navigateToEnterPasscode is handed to the view model so the view model can route to
            // passcode entry again.
            EnterPasscodeScreen(systemConfig.value.passcodeComplexity) { passcode ->
                setupAccountViewModel.enterPasscode(passcode, token, actions.navigateToEnterPasscode)
            }
        }
        composable(SetupAccountNavigation.SINGLE_USER_SSO) {
            // ssoUserLoginSuccess() is called during composition, and its result is the callback
            // for the retrieved token. The SSO request is sent as a Contact login with the current
            // license.
            SSOScreen(
                onTokenRetrieved = setupAccountViewModel.ssoUserLoginSuccess(),
                authResource = systemConfig.value.authenticationResource,
                data = SSORequestData(SSOLoginType.Contact, " ", setupAccountViewModel.license),
                goToAccounts = setupAccountViewModel.appActions::appToAccounts,
                showLoading = true,
                groupName = systemConfig.groupName
            )
        }
    }
}
