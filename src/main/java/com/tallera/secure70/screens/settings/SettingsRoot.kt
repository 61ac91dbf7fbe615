/*
 * Builds the settings area by creating a SettingsViewModel from the login state, repositories,
 * theme flows and passcode and password change handlers held by ReleaseViewModel. It then hosts a
 * navigation graph that starts on the settings screen, with one dialog destination per editable
 * setting. Each dialog gets its starting value from the collected login result, a view model
 * method that saves the change, and navigateUp on the shared navController to close itself. The
 * view model, navController and collected login state are created once here and captured by every
 * destination lambda.
 */
package com.tallera.secure70.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.screens.settings.SettingsDialogs.*
import com.tallera.secure70.screens.settings.dialogs.DisplayNameDialog
import com.tallera.secure70.screens.settings.dialogs.EmailDialog
import com.tallera.secure70.screens.settings.dialogs.NotificationIntervalDialog
import com.tallera.secure70.screens.settings.dialogs.PasscodeDialog
import com.tallera.secure70.screens.settings.dialogs.PasswordDialog
import com.tallera.secure70.screens.settings.dialogs.PhoneNumberDialog
import com.tallera.secure70.screens.settings.dialogs.ThemeDialog
import com.tallera.secure70.screens.settings.dialogs.quickPhrases.EditQuickPhrasesDialog
import java.time.Duration
import com.tallera.simpleComposeNavigation.simpleNavComposable
import com.tallera.simpleComposeNavigation.simpleNavDialog

@Composable
fun SettingsRoot(releaseViewModel: ReleaseViewModel) {
    // The factory is rebuilt on every recomposition, but viewModel() only uses it when no
    // SettingsViewModel exists yet for the current owner, so later arguments do not replace the
    // first ones.
    val factory =  SettingsViewModel.factory(
        releaseViewModel.loginResult,
        releaseViewModel.repoHolder.settingsRepo,
        releaseViewModel.repoHolder.contactImageRepo,
        releaseViewModel.theme,
        releaseViewModel.lightDark,
        releaseViewModel.changePasscode(),
        releaseViewModel.changePassword())

    val viewModel: SettingsViewModel = viewModel(factory = factory)

    // Dialogs driven by the view model's dialogState are drawn here, outside the NavHost, so they
    // do not depend on the current route.
    viewModel.dialogState.DialogDisplay()

    val navController = rememberNavController()
    // remember keeps a single router bound to this navController across recompositions, so
    // SettingsScreen always receives the same instance.
    val router = remember{SettingsRouter(navController)}
    // Destinations read the collected value inside their lambdas, so a change to the login result
    // recomposes any open dialog with the new data.
    val loginResult = viewModel.loginResult.collectAsState()

    NavHost(
        navController = navController,
        startDestination = Settings.fullRoute
    ) {
        simpleNavComposable(Settings) { _ ->
            SettingsScreen(
                viewModel,
                releaseViewModel.setIntentTimestamp,
                router
            )
        }
        // usePlatformDefaultWidth = false lets the dialog content size itself instead of taking
        // the platform's default dialog width.
        simpleNavDialog(DisplayName, DialogProperties(usePlatformDefaultWidth = false)) { _ ->
            DisplayNameDialog(
                originalName = loginResult.value.value.name,
                navigateBack = { navController.navigateUp()},
                updateName = viewModel::updateName
            )
        }
        simpleNavDialog(PhoneNumber, DialogProperties(usePlatformDefaultWidth = false)) { _ ->
            PhoneNumberDialog(
                originalNumber = loginResult.value.value.phoneNumber,
                navigateBack = { navController.navigateUp()},
                updatePhoneNumber = viewModel::updatePhoneNumber
            )
        }
        simpleNavDialog(Email, DialogProperties(usePlatformDefaultWidth = false)) { _ ->
            EmailDialog(
                originalEmail = loginResult.value.value.email,
                navigateBack = { navController.navigateUp()},
                updateEmail = viewModel::updateEmail
            )
        }
        // The stored interval is a whole number of seconds, so 90 becomes a Duration of 1 minute
        // 30 seconds. The upper bound comes from the login result's configuration.
        simpleNavDialog(NotificationInterval, DialogProperties(usePlatformDefaultWidth = false)) { _ ->
            NotificationIntervalDialog(
                originalInterval = Duration.ofSeconds(loginResult.value.value.intervalSeconds.toLong()),
                navigateBack = { navController.navigateUp() },
                updateInterval = viewModel::updateNotificationInterval,
                notificationIntervalLimit = loginResult.value.configuration.notificationIntervalLimit
            )
        }
        // turnOnBiometric comes from the route parameters. This dialog receives the State object
        // rather than a snapshot, so it can observe later login updates.
        simpleNavDialog(Passcode, DialogProperties(usePlatformDefaultWidth = false)) { params ->
            PasscodeDialog(
                loginResult = loginResult,
                navigateBack = { navController.navigateUp() },
                updatePasscode = viewModel::updatePasscode,
                turnOnBiometric = params.turnOnBiometric
            )
        }
        // Back press and outside taps cannot close this dialog, so ThemeDialog must leave
        // it through navController itself.
        simpleNavDialog(Theme, DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false, usePlatformDefaultWidth = false)) { _ ->
            ThemeDialog(
                themeFlow = viewModel.theme,
                navigateBack = { navController.navigateUp() },
                updateTheme = viewModel::updateTheme
            )
        }
        // A new UpdateQuickPhraseSettings object is constructed each time this destination
        // composes.
        simpleNavDialog(QuickPhrases, DialogProperties(usePlatformDefaultWidth = false)) { _ ->
            EditQuickPhrasesDialog(
                quickPhrases = loginResult.value.quickPhrases,
                navigateBack = { navController.navigateUp() },
                updateQuickPhraseSettings = viewModel.UpdateQuickPhraseSettings()
            )
        }
        // Like the passcode dialog, this one gets the live login State instead of a copied field.
        simpleNavDialog(Password, DialogProperties(usePlatformDefaultWidth = false)) { _ ->
            PasswordDialog(
                loginResult = loginResult,
                navigateBack = { navController.navigateUp() },
                updatePassword = viewModel::updatePassword
            )
        }
    }

}
