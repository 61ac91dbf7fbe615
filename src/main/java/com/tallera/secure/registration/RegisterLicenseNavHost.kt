/*
 * Builds the registration navigation graph: a license entry screen and three account setup
 * screens, one for each of the release packages 67, 68 and 70. RegisterActions moves forward into
 * a setup route. Every setup screen gets the same back callback, which pops to license entry. Each
 * setup destination reads its url and license path arguments back from its back stack entry and
 * passes them, with appActions, to that release's view model factory.
 */
package com.tallera.secure.registration

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.models.RegisterNavigationDestinations
import com.tallera.secure67.screens.registration.setupAccount.SetupAccount as SetupAccount67
import com.tallera.secure67.screens.registration.setupAccount.SetupAccountViewModelFactory as SetupAccountViewModelFactory67
import com.tallera.secure68.screens.registration.setupAccount.SetupAccount as SetupAccount68
import com.tallera.secure68.screens.registration.setupAccount.SetupAccountViewModelFactory as SetupAccountViewModelFactory68
import com.tallera.secure70.screens.registration.setupAccount.SetupAccount as SetupAccount70
import com.tallera.secure70.screens.registration.setupAccount.SetupAccountViewModel as SetupAccountViewModel70

/**
 * License entry, then the account setup of the license's release. The setup routes carry the
 * web service address (URL-encoded by RegisterActions) and the license.
 */
@Composable
fun RegisterLicenseNavHost(appActions: AppActionsViewModel) {
    val navController = rememberNavController()
    // Keyed on navController, so recompositions reuse one RegisterActions, and a new one is built
    // only if the controller changes.
    val registerActions = remember(navController) { RegisterActions(navController) }
    // With inclusive set to false, the RegisterLicense entry itself stays, so every setup screen
    // above it is popped and license entry shows again.
    val navigateBackToEnterLicense: () -> Unit = {
        navController.popBackStack(RegisterNavigationDestinations.RegisterLicense, false)
    }

    NavHost(navController, startDestination = RegisterNavigationDestinations.RegisterLicense) {
        composable(RegisterNavigationDestinations.RegisterLicense) {
            // The initializer runs only when this back stack entry has no RegisterLicenseViewModel
            // yet, so recompositions keep the same instance and its dialog and loading state.
            val registerLicenseViewModel = viewModel { RegisterLicenseViewModel(appActions, registerActions) }
            RegisterLicenseScreen(registerLicenseViewModel)
        }
        composable("${RegisterNavigationDestinations.SetupAccount67}/{url}/{license}") { entry ->
            SetupAccount67(
                viewModel(factory = SetupAccountViewModelFactory67(entry.url(), entry.license(), appActions)),
                navigateBackToEnterLicense
            )
        }
        composable("${RegisterNavigationDestinations.SetupAccount68}/{url}/{license}") { entry ->
            SetupAccount68(
                viewModel(factory = SetupAccountViewModelFactory68(entry.url(), entry.license(), appActions)),
                navigateBackToEnterLicense
            )
        }
        // Release 70 builds its factory through SetupAccountViewModel70.factory rather than a
        // separate factory class, with the same three arguments.
        composable("${RegisterNavigationDestinations.SetupAccount70}/{url}/{license}") { entry ->
            SetupAccount70(
                viewModel(factory = SetupAccountViewModel70.factory(entry.url(), entry.license(), appActions)),
                navigateBackToEnterLicense
            )
        }
    }
}

// Navigation hands the path arguments over decoded.
private fun NavBackStackEntry.url(): String = requireNotNull(arguments?.getString("url"))

/**
 * Both helpers throw IllegalArgumentException when the argument is absent, which the
 * {url}/{license} route patterns rule out for any entry that matched them.
 */
private fun NavBackStackEntry.license(): String = requireNotNull(arguments?.getString("license"))
