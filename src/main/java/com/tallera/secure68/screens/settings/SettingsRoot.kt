package com.tallera.secure68.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.tallera.secure68.ReleaseViewModel
import com.tallera.secure68.screens.settings.dialogs.DisplayNameDialog
import com.tallera.secure68.screens.settings.dialogs.PasswordDialog
import com.tallera.secure68.screens.settings.dialogs.PhoneNumberDialog

/**
 * The root settings screen containing the entire settings experience,
 * including the list of settings and all dialogs related to each
 * settings item.
 *
 * This composable handles setting up navigation to and between
 * settings dialogs.
 */
@Composable
fun SettingsRoot(releaseViewModel: ReleaseViewModel) {

   // The factory is only used when this ViewModel is first created for the current owner. Later
   // recompositions return the existing instance and ignore these arguments.
   val viewModel = viewModel<SettingsViewModel>(
      factory = SettingsViewModelFactory(
         login = releaseViewModel.loginResult,
         settingsRepo = releaseViewModel.repoHolder.settingsRepo,
         contactImageRepo = releaseViewModel.repoHolder.contactImageRepo,
         onThemeChange = releaseViewModel.theme,
         onLightDarkChange = releaseViewModel.lightDark,
         changePasscode = releaseViewModel.changePasscode(),
         changePassword = releaseViewModel.changePassword()
      )
   )
   val popupManager = viewModel.dialogState
   popupManager.DialogDisplay()
   val navigate = rememberNavController()

   // Wraps the same remembered controller across recompositions, so a new SettingsActions is not
   // built each time.
   val navActions = remember { SettingsActions(navigate) }
   // One State is collected here and handed to each dialog, so every dialog reads the current
   // login result when it recomposes.
   val login = viewModel.loginResult.collectAsState()

   // The start destination must match the "settings" route registered below.
   NavHost(
      navController = navigate, startDestination = "settings"
   ) {
      composable("settings") {
         SettingsScreen(viewModel, releaseViewModel.setIntentTimestamp, navActions)
      }

      // Turning off the platform default width lets the dialog content size itself.
      dialog(
         route = "displayName", dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
         )
      ) {
         val name by login.value.data
         DisplayNameDialog(
            name = name.name,
            onDismiss = navigate::navigateUp,
            onConfirm = viewModel::updateName
         )
      }

      dialog(
         route = "phoneNumber",
         dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
         )
      ) {
         PhoneNumberDialog(
            state = login,
            onDismiss = navigate::navigateUp,
            onConfirm = viewModel::updatePhoneNumber
         )
      }

      dialog(
         route = "email", dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
         )
      ) { emailDialogContent(login, navigate, viewModel) }

      dialog(
         route = "notificationInterval",
         dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
         )
      ) { notificationIntervalDialogContent(settingsData = login, viewModel = viewModel, onDismiss = navigate::navigateUp) }

      // Every navigation to this dialog must fill the placeholder, for example "passcode/true";
      // the route cannot match without a value.
      dialog(
         route = "passcode/{turnOnBiometric}",
         arguments = listOf(
            navArgument(name = "turnOnBiometric", builder = turnOnBiometricArgument)
         ),
         dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
         )
      ) { passcodeDialogContent(settingsData = login, navigate = navigate, viewModel = viewModel) }

      // Back press and outside taps are both disabled, so this dialog closes only through the
      // navigation calls made by its own content.
      dialog(
         route = "theme", dialogProperties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
         )
      ) { themeDialogContent(viewModel, navigate) }

      dialog(
         route = "quickPhrases", dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
         )
      ) { quickPhrasesDialogContent(login, navigate, viewModel) }

      dialog(
         route = "password",
         dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
         )
      ) {
         PasswordDialog(
            state = login,
            onDismiss = navigate::navigateUp,
            onConfirm = viewModel::updatePassword
         )
      }
   }
}
