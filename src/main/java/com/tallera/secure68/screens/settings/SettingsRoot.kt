/*
 * Builds the whole settings area. It creates a SettingsViewModel from values held by the shared
 * ReleaseViewModel, shows that view model's pending popup, and hosts a navigation graph that
 * starts on the settings list; every other route is a dialog. Each dialog reads its starting
 * values from the collected login result, writes changes through a view model method, and closes
 * by navigating up. The passcode route carries a boolean in its path, and small private helpers
 * wire several of the dialogs.
 */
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
import androidx.compose.runtime.State
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.screens.settings.dialogs.EmailDialog
import com.tallera.secure68.screens.settings.dialogs.NotificationIntervalDialog
import com.tallera.secure68.screens.settings.dialogs.PasscodeDialog
import com.tallera.secure68.screens.settings.dialogs.ThemeDialog
import com.tallera.secure68.screens.settings.dialogs.quickPhrases.EditQuickPhrasesDialog
import java.time.Duration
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

   // The factory is used only when no SettingsViewModel exists yet for this owner.
   // changePasscode() and changePassword() are still evaluated on every composition, but later
   // values never reach the existing instance.
   val viewModel = viewModel<SettingsViewModel>(
      factory = SettingsViewModelFactory(
         loginResult = releaseViewModel.loginResult,
         settingsRepo = releaseViewModel.repoHolder.settingsRepo,
         contactImageRepo = releaseViewModel.repoHolder.contactImageRepo,
         theme = releaseViewModel.theme,
         lightDark = releaseViewModel.lightDark,
         changePasscode = releaseViewModel.changePasscode(),
         changePassword = releaseViewModel.changePassword()
      )
   )
   val popupManager = viewModel.dialogState
   popupManager.DialogDisplay()
   val navigate = rememberNavController()

   // remember keeps one SettingsActions tied to this nav controller across recompositions, instead
   // of building a new wrapper each time.
   val navActions = remember { SettingsActions(navigate) }
   // Dialogs read this State while they compose, so a dialog opened after an update starts from
   // the latest login data.
   val login = viewModel.loginResult.collectAsState()

   NavHost(
      navController = navigate, startDestination = "settings"
   ) {
      composable("settings") {
         SettingsScreen(viewModel, releaseViewModel.setIntentTimestamp, navActions)
      }

      // usePlatformDefaultWidth = false lets the dialog content choose its own width. Every dialog
      // in this graph sets it.
      dialog(
         route = "displayName", dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
         )
      ) {
         // The name is read when the dialog composes and passed as originalName. Edits go back
         // through updateName, not through this value.
         val name = login.value.data.value
         DisplayNameDialog(
            originalName = name.name,
            navigateBack = navigate::navigateUp,
            updateName = viewModel::updateName
         )
      }

      dialog(
         route = "phoneNumber",
         dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
         )
      ) {
         PhoneNumberDialog(
            originalNumber = login.value.data.value.phoneNumber,
            navigateBack = navigate::navigateUp,
            updatePhoneNumber = viewModel::updatePhoneNumber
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

      // Callers navigate with a concrete value, such as "passcode/true", and BoolType parses that
      // path segment into a boolean.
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
      // navigateUp callback passed to ThemeDialog.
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
         // PasswordDialog gets the State object itself rather than a snapshot of its value, unlike
         // most dialogs here.
         PasswordDialog(
            loginResult = login,
            navigateBack = navigate::navigateUp,
            updatePassword = viewModel::updatePassword
         )
      }
   }
}

/**
 * Makes the passcode route's argument a boolean so that getBoolean can read it later.
 */
private val turnOnBiometricArgument: NavArgumentBuilder.() -> Unit = { type = NavType.BoolType }

@Composable
private fun emailDialogContent(login: State<LoginResult>, navigate: NavHostController, viewModel: SettingsViewModel) =
   EmailDialog(login.value.data.value.email, navigate::navigateUp, viewModel::updateEmail)

/**
 * intervalSeconds is widened to Long and wrapped as a Duration. For example, 900 becomes a
 * 15-minute Duration.
 */
@Composable
private fun notificationIntervalDialogContent(settingsData: State<LoginResult>, viewModel: SettingsViewModel, onDismiss: () -> Unit) =
   NotificationIntervalDialog(
      Duration.ofSeconds(settingsData.value.data.value.intervalSeconds.toLong()),
      onDismiss,
      viewModel::updateNotificationInterval
   )

/**
 * The flag is read from the controller's current back stack entry. If there is no entry or no
 * arguments, it falls back to false. With "passcode/true" it yields true.
 */
@Composable
private fun passcodeDialogContent(settingsData: State<LoginResult>, navigate: NavHostController, viewModel: SettingsViewModel) =
   PasscodeDialog(
      settingsData,
      navigate::navigateUp,
      viewModel::updatePasscode,
      navigate.currentBackStackEntry?.arguments?.getBoolean("turnOnBiometric") ?: false
   )

@Composable
private fun themeDialogContent(viewModel: SettingsViewModel, navigate: NavHostController) =
   ThemeDialog(viewModel.theme, navigate::navigateUp, viewModel::updateTheme)

/**
 * quickPhrases is read from data directly, not from data.value as the other fields are.
 * UpdateQuickPhraseSettings() is called on each composition to build the update argument.
 */
@Composable
private fun quickPhrasesDialogContent(login: State<LoginResult>, navigate: NavHostController, viewModel: SettingsViewModel) =
   EditQuickPhrasesDialog(login.value.data.quickPhrases, navigate::navigateUp, viewModel.UpdateQuickPhraseSettings())
