/*
 * Builds a Compose screen inside a fragment that takes one account through its login release
 * states: password entry, password update, single sign-on and the main screen. onCreateView reads
 * the account, an optional notification thread id and a shared URI from the fragment arguments. It
 * also builds a NavHostController and passes it, with the activity-scoped AppActionsViewModel,
 * into Actions, whose releaseState picks the screen to compose. MainState waits until
 * LoginViewModel reports the release initialized, then creates the ReleaseViewModel and ties
 * passcode handling to the view lifecycle. DoNotDisturbSoundCheck turns the login result's
 * highPrioritySound into a notification channel for a DND dialog.
 */
package com.tallera.secure70

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.composables.DndChannelDialog
import com.tallera.common.enums.NotificationChannelDefinitions
import com.tallera.common.models.Account
import com.tallera.common.theme.MsmTheme
import com.tallera.common.utils.checkDndTone
import com.tallera.common.utils.getSerializableCompat
import com.tallera.secure70.models.ReleaseState
import com.tallera.secure70.models.SSORequestData
import com.tallera.secure70.screens.enterPassword.EnterPasswordScreen
import com.tallera.secure70.screens.updatePassword.UpdatePasswordScreen
import com.tallera.secure70.sso.SSOScreen
import com.tallera.secure70.utils.PasscodeLifecycleObserver
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class RootFragment : Fragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Scoped to the activity, so this fragment shares the same instance with the activity and any
    // other fragment that asks for it there.
    val accountsViewModel = ViewModelProvider(requireActivity())[AppActionsViewModel::class.java]
    // Throws if the fragment was created without an "account" argument.
    val account = arguments?.getSerializableCompat("account", Account::class.java)!!
    // getInt returns 0 for a missing key, so containsKey is checked first to keep "absent" as null
    // rather than thread 0.
    val notificationThreadId =  MutableStateFlow(arguments?.run {
        if (containsKey("notificationThreadId")) {
          this.getInt("notificationThreadId")
        } else {
          null
        }
      })
    // Null when there are no arguments or no "sharedUri" string.
    val sharedUri = arguments?.run {
      this.getString("sharedUri")?.run {
        Uri.parse(this)
      }
    }

    val context = requireContext()
    return ComposeView(context).apply {
      // Both navigators are registered before any graph is set, so composable and dialog
      // destinations can be navigated to.
      val navController =  NavHostController(context).apply {
        navigatorProvider.addNavigator(ComposeNavigator())
        navigatorProvider.addNavigator(DialogNavigator())
      }
      val actions = Actions(navController, accountsViewModel)
      // The factory runs only when no LoginViewModel exists yet for this fragment; on later view
      // recreation the existing instance, with the actions it was first built with, is returned.
      val loginViewModel by viewModels<LoginViewModel> { LoginViewModel.factory(account, actions) }
      setContent {
        MsmTheme(loginViewModel.theme, loginViewModel.lightDark) {
          actions.dialogState.DialogDisplay()
          actions.loadingQueue.Loading()
          // The SSO screen is composed only while actions.sso holds a value, and it is composed
          // together with whichever release screen the when below selects.
          actions.sso.value?.run {
            SSOScreen(
              onTokenRetrieved = onSsoSuccess(),
              authResource = authResource,
              data = SSORequestData(loginType, account.username, account.license),
              goToAccounts = actions::appToAccounts,
              showLoading = false,
              groupName = account.systemName
            )
          }
          // Any other ReleaseState composes nothing here, leaving only the dialog and loading
          // overlays.
          when (actions.releaseState.value) {
            ReleaseState.EnterPassword -> EnterPasswordScreen(actions, loginViewModel::enterPassword)
            ReleaseState.UpdatePassword -> UpdatePasswordScreen(
              loginViewModel.changePassword(),
              loginViewModel.systemConfig.passwordComplexity,
              actions::appToAccounts
            )
            ReleaseState.Main -> MainState(loginViewModel, navController, account, actions, sharedUri, notificationThreadId)
            else -> {}
          }
        }
      }
    }
  }

  @Composable
  fun MainState(
    loginViewModel: LoginViewModel,
    navController: NavHostController,
    account: Account,
    actions: Actions,
    sharedUri: Uri?,
    notificationThreadId: MutableStateFlow<Int?>
  ) {
    // Until isReleaseInitialized emits true, nothing is composed and no ReleaseViewModel is
    // created.
    if (loginViewModel.isReleaseInitialized.collectAsState().value) {
      val scaffoldState = rememberScaffoldState()
      val coroutineScope = rememberCoroutineScope()
      // The callback handed to the factory closes the scaffold drawer from a composition-scoped
      // coroutine, because drawer close is a suspending call.
      val releaseViewModel by viewModels<ReleaseViewModel> {
        ReleaseViewModel.factory(account, actions, loginViewModel, sharedUri) {
          coroutineScope.launch {
            scaffoldState.drawerState.close()
          }
        }
      }

      DoNotDisturbSoundCheck(loginViewModel)

      // The Unit key runs this once each time MainState enters composition, not on every
      // recomposition; the observer is removed when MainState leaves.
      DisposableEffect(key1 = Unit) {
        val viewLifecycle = viewLifecycleOwner.lifecycle
        val passcodeObserver = PasscodeLifecycleObserver(releaseViewModel)
        viewLifecycle.addObserver(passcodeObserver)
        onDispose { viewLifecycle.removeObserver(passcodeObserver) }
      }
      releaseViewModel.dialogState.DialogDisplay()
      Main(releaseViewModel, navController, notificationThreadId, scaffoldState)

      // Show the passcode dialog while a passcode is required, dismiss it otherwise
      LaunchedEffect(actions.passcodeState.value) {
        if (!actions.passcodeState.value) {
          // firstOrNull makes this a no-op when no passcode fragment is currently shown.
          childFragmentManager.fragments.filterIsInstance<PasscodeFragment>().firstOrNull()?.dismiss()
        } else {
          // The effect restarts only when passcodeState changes, so a value that stays true does
          // not stack extra dialogs.
          PasscodeFragment().show(childFragmentManager, "passcode")
        }
      }
    }
  }

  @Composable
  private fun DoNotDisturbSoundCheck(loginViewModel: LoginViewModel) {
    // Set only by the checkDndTone callback and cleared by the dialog's dismiss.
    var showDialog by remember { mutableStateOf(false) }
    val loginResult = loginViewModel.loginResult.collectAsState().value
    // Keying remember on loginResult rebuilds the derived state when a new result arrives.
    val highPriorityState by remember(loginResult) {
      derivedStateOf {
        with(loginViewModel.loginResult.value.value) {
          this.highPrioritySound
        }
      }
    }
    // Re-runs the DND tone check whenever highPrioritySound changes, handing it a callback that
    // opens the dialog.
    LaunchedEffect(key1 = highPriorityState) {
      requireContext().checkDndTone(
        loginViewModel.loginResult.value.value.highPrioritySound
      ) {
        showDialog = true
      }
    }

    val channelLoginResult = loginViewModel.loginResult.collectAsState().value
    val channelIdState by remember(channelLoginResult) {
      derivedStateOf {
        // highPrioritySound is used as an index into the enum's values, so it must lie between 0
        // and values().size - 1; for example, 0 selects the first definition, and an out-of-range
        // value throws.
        NotificationChannelDefinitions.values()[loginViewModel.loginResult.value.value.highPrioritySound]
          .getChannelId(2, true)
      }
    }
    DndChannelDialog(
      enabled = showDialog,
      channelId = channelIdState,
      dismiss = {
        showDialog = false
      }
    )
  }
}
