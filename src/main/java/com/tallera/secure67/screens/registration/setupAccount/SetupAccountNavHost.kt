/*
 * Runs the account setup flow in its own nav controller, apart from the caller's navigation, and
 * all three screens share one SetupAccountViewModel. Screens move between each other only through
 * SetupAccountActions. The passcode route carries the registration token as a path argument.
 */
package com.tallera.secure67.screens.registration.setupAccount

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.tallera.secure67.screens.registration.screens.EnterPasscodeScreen
import com.tallera.secure67.screens.registration.screens.RegisterExistingUserScreen
import com.tallera.secure67.screens.registration.screens.RegisterNewUserScreen

/**
 * Registration screens of API 7: existing user (start), new user, and passcode entry after a new
 * user's passcode was rejected. Back on the first two returns to licence entry.
 */
@Composable
fun SetupAccountNavHost(
    setupAccountViewModel: SetupAccountViewModel,
    navigateBackToEnterLicense: () -> Unit
) {
    val navController = rememberNavController()
    // Keyed on navController, so the actions always navigate the controller that this NavHost
    // uses.
    val actions = remember(navController) { SetupAccountActions(navController) }
    NavHost(navController, SetupAccountNavigation.EXISTING_USER) {
        composable(SetupAccountNavigation.EXISTING_USER) {
            // This handler replaces the default pop, so pressing Back on the new user screen never
            // returns to the existing user screen.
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
                navigateToExistingUser = actions.navigateToExistingUser,
                navigateToEnterPasscode = actions.navigateToEnterPasscode
            )
        }
        // A missing token becomes an empty string, which is still passed to enterPasscode.
        composable("${SetupAccountNavigation.ENTER_PASSCODE}/{token}") { backStackEntry ->
            // SetupAccountActions URL-encodes the registration token into the route.
            val token = backStackEntry.arguments?.getString("token") ?: ""
            // enterPasscode is given navigateToEnterPasscode, so it can open this route again with
            // a token. Passcode rules come from the loaded system config.
            EnterPasscodeScreen(setupAccountViewModel.systemConfig.data.value.passcodeComplexity) { passcode ->
                setupAccountViewModel.enterPasscode(passcode, token, actions.navigateToEnterPasscode)
            }
        }
    }
}
