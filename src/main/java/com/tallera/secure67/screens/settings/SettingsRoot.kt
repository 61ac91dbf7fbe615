/*
 * Builds the settings area. It first creates a settings view model from the login result,
 * repositories, theme state and change callbacks held by the release view model. It then hosts a
 * navigation graph that starts on the settings screen, and every other route opens as a dialog.
 * Each dialog gets its starting value from the collected login result, navigateUp to close itself,
 * and a view-model method that applies the change. The view model's own dialog state is drawn
 * before the NavHost on every recomposition.
 */
package com.tallera.secure67.screens.settings

import com.tallera.secure67.screens.settings.dialogs.quickPhrases.EditQuickPhrasesDialog
import com.tallera.secure67.screens.settings.dialogs.ThemeDialog
import com.tallera.secure67.screens.settings.dialogs.PasscodeDialog
import com.tallera.secure67.screens.settings.dialogs.NotificationIntervalDialog
import com.tallera.secure67.screens.settings.dialogs.EmailDialog
import java.time.Duration
import androidx.navigation.NavType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.tallera.secure67.ReleaseViewModel
import com.tallera.secure67.screens.settings.dialogs.DisplayNameDialog
import com.tallera.secure67.screens.settings.dialogs.PasswordDialog
import com.tallera.secure67.screens.settings.dialogs.PhoneNumberDialog

@Composable
fun SettingsRoot(
    releaseViewModel: ReleaseViewModel,
) {
    // viewModel() uses the factory only when no SettingsViewModel exists yet in the current owner.
    // Later recompositions still build a new factory and call changePasscode() and
    // changePassword(), but an existing instance is returned unchanged.
    val vm = viewModel<SettingsViewModel>(factory = SettingsViewModelFactory(
        releaseViewModel.loginResult,
        releaseViewModel.repoHolder.settingsRepo,
        releaseViewModel.repoHolder.contactImageRepo,
        releaseViewModel.theme,
        releaseViewModel.lightDark,
        releaseViewModel.changePasscode(),
        releaseViewModel.changePassword()
    ))

    vm.dialogState.DialogDisplay()

    val navController = rememberNavController()
    // remember keeps one SettingsActions bound to the same navController across recompositions, so
    // the screen's navigation callbacks stay stable.
    val actions = remember {
        SettingsActions(navController)
    }

    // Collecting as State means the dialog bodies below re-read the login result when it changes,
    // so an open dialog shows fresh values.
    val loginResult = vm.loginResult.collectAsState()

    // Navigation between these routes is driven by actions on the settings screen and by
    // navigateUp inside each dialog. usePlatformDefaultWidth=false lets each dialog size itself
    // instead of taking the platform's default width.
    NavHost(navController = navController, startDestination = "settings") {
        composable("settings") {
            SettingsScreen(
                viewModel = vm,
                setIntentTimestamp = releaseViewModel.setIntentTimestamp,
                actions = actions)
        }
        dialog("displayName",
            dialogProperties = DialogProperties(
                usePlatformDefaultWidth=false
            )) {
            DisplayNameDialog(
                originalName = loginResult.value.data.value.name,
                navigateBack = navController::navigateUp,
                updateName = vm::updateName)
        }
        dialog("phoneNumber",
            dialogProperties = DialogProperties(
                usePlatformDefaultWidth=false
            )) {
            PhoneNumberDialog(
                loginResult.value.data.value.phoneNumber,
                navController::navigateUp,
                vm::updatePhoneNumber)
        }
        dialog("email",
            dialogProperties = DialogProperties(
                usePlatformDefaultWidth=false
            )) {
            EmailDialog(loginResult.value.data.value.email, navController::navigateUp, vm::updateEmail)
        }
        dialog("notificationInterval",
            dialogProperties = DialogProperties(
                usePlatformDefaultWidth=false
            )) {
            // The stored interval is whole seconds widened to Long. For example, 90 becomes a
            // Duration of 1 minute 30 seconds.
            NotificationIntervalDialog(
                Duration.ofSeconds(loginResult.value.data.value.intervalSeconds.toLong()),
                navController::navigateUp,
                vm::updateNotificationInterval
            )
        }
        // The flag is part of the path, as in "passcode/true". If the argument cannot be read, the
        // dialog gets false.
        dialog("passcode/{turnOnBiometric}",
            arguments = listOf(navArgument("turnOnBiometric") { type = NavType.BoolType }),
            dialogProperties = DialogProperties(
                usePlatformDefaultWidth=false
            )) { entry ->
            PasscodeDialog(
                loginResult,
                navController::navigateUp,
                vm::updatePasscode,
                entry.arguments?.getBoolean("turnOnBiometric") ?: false
            )
        }
        // Back press and outside taps are turned off here, so this dialog closes only through the
        // navigateUp it is given.
        dialog("theme",
            dialogProperties = DialogProperties(
                usePlatformDefaultWidth=false,
                dismissOnBackPress = false,
                dismissOnClickOutside = false)) {
            ThemeDialog(vm.theme, navController::navigateUp, vm::updateTheme)
        }
        dialog("quickPhrases",
            dialogProperties = DialogProperties(
                usePlatformDefaultWidth=false,
            )) {
            // A fresh UpdateQuickPhraseSettings object from the view model is passed each time
            // this dialog recomposes.
            EditQuickPhrasesDialog(
                loginResult.value.data.quickPhrases,
                navController::navigateUp,
                vm.UpdateQuickPhraseSettings()
            )
        }
        dialog("password",
            dialogProperties = DialogProperties(
                usePlatformDefaultWidth=false,
            )) {
            // This dialog gets the whole State rather than a snapshot, so it sees later updates to
            // the login result.
            PasswordDialog(
                loginResult = loginResult,
                navigateBack = navController::navigateUp,
                updatePassword = vm::updatePassword
            )
        }
    }
}
