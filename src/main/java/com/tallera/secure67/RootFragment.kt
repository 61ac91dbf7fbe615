/*
 * Hosts a Compose UI in a fragment that switches between password entry, password update and the
 * main screen, depending on the release state held by Actions. onCreateView reads the account, an
 * optional notification thread id and an optional shared URI from the arguments. It also builds a
 * navigation controller and creates a LoginViewModel wired to Actions. Once login reports the
 * release as initialized, MainState creates a ReleaseViewModel, attaches a passcode lifecycle
 * observer and shows or dismisses a PasscodeFragment as the passcode state changes.
 * DoNotDisturbSoundCheck turns the login result's high-priority sound into a channel dialog.
 */
package com.tallera.secure67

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
import com.tallera.secure67.models.ReleaseState
import com.tallera.secure67.screens.enterPassword.EnterPasswordScreen
import com.tallera.secure67.screens.updatePassword.UpdatePasswordScreen
import com.tallera.secure67.utils.PasscodeLifecycleObserver
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class RootFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ViewModelProvider(requireActivity())[AppActionsViewModel::class.java].let { sharedViewModel ->
        val account = arguments?.getSerializableCompat("account", Account::class.java)!!
        // The containsKey check is needed because getInt returns 0 for a missing key, so an absent
        // id becomes null rather than 0. It is kept in a mutable flow so Main receives a value it
        // can observe.
        val notificationThreadIdFlow = MutableStateFlow(
            arguments?.takeIf { it.containsKey("notificationThreadId") }?.getInt("notificationThreadId")
        )

        val sharedUri = arguments?.getString("sharedUri")?.let { Uri.parse(it) }

        // Both navigators must be registered before any composable or dialog destination can be
        // navigated to.
        val navController = NavHostController(requireContext())
        navController.navigatorProvider.addNavigator(ComposeNavigator())
        navController.navigatorProvider.addNavigator(DialogNavigator())
        val actions = Actions(navController, sharedViewModel)
        // The factory runs only when no LoginViewModel exists yet for this fragment, so a
        // surviving instance keeps the account and Actions it was first built with.
        val theViewModel: LoginViewModel by viewModels { LoginViewModelFactory(account, actions) }

        ComposeView(requireContext()).also {
            it.setContent {
                MsmTheme(theViewModel.theme, theViewModel.lightDark) {
                    // The dialog and loading overlays are drawn on every state, ahead of whichever
                    // screen follows.
                    actions.dialogState.DialogDisplay()
                    actions.loadingQueue.Loading()

                    // Any release state not listed here draws only the overlays.
                    when (actions.releaseState.value) {
                        ReleaseState.EnterPassword -> EnterPasswordScreen(actions, theViewModel::enterPassword)
                        ReleaseState.UpdatePassword -> {
                            UpdatePasswordScreen(
                                changePassword = theViewModel.changePassword(),
                                passwordComplexity = theViewModel.systemConfig.passwordComplexity,
                                appToAccounts = actions::appToAccounts
                            )
                        }

                        ReleaseState.Main -> {
                            MainState(
                                theViewModel,
                                navController,
                                account,
                                actions,
                                sharedUri,
                                notificationThreadIdFlow
                            )
                        }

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
        sharedUriValue: Uri?,
        notificationThreadId: MutableStateFlow<Int?>
    ) {
        val isReleaseInitialized by loginViewModel.isReleaseInitialized.collectAsState()
        // Until login marks the release initialized, none of the main UI, the view model or the
        // passcode handling is composed.
        if (isReleaseInitialized) {
            val scaffoldState = rememberScaffoldState()
            val scope = rememberCoroutineScope()
            // This is created lazily, once per fragment. The close-drawer callback captures the
            // scope and scaffold state from the first composition that created it.
            val theViewModel: ReleaseViewModel by viewModels {
                ReleaseViewModelFactory(account, actions, loginViewModel, sharedUriValue) {
                    scope.launch { scaffoldState.drawerState.close() }
                }
            }
            DoNotDisturbSoundCheck(loginViewModel)

            // Keyed on Unit, so this runs once each time the block enters composition, not on
            // recomposition.
            DisposableEffect(Unit) {
                // Adds one observer while this block is in composition and removes it when the
                // block leaves.
                val viewLifecycle = viewLifecycleOwner.lifecycle
                val passcodeObserver = PasscodeLifecycleObserver(theViewModel)
                viewLifecycle.addObserver(passcodeObserver)
                onDispose { viewLifecycle.removeObserver(passcodeObserver) }
            }
            theViewModel.dialogState.DialogDisplay()
            Main(theViewModel, navController, notificationThreadId, scaffoldState)

            // Show or dismiss the passcode dialog whenever the passcode state changes
            LaunchedEffect(actions.passcodeState.value) {
                // If no PasscodeFragment is attached, the safe call makes this a no-op. Each
                // switch to true shows a new one under the "passcode" tag.
                if (actions.passcodeState.value.not()) {
                    childFragmentManager
                        .fragments
                        .filterIsInstance(PasscodeFragment::class.java)
                        .firstOrNull()
                        ?.dismiss()
                } else {
                    PasscodeFragment().show(childFragmentManager, "passcode")
                }
            }
        }
    }

    @Composable
    private fun DoNotDisturbSoundCheck(loginViewModel: LoginViewModel) {
        // This is local composition state, so it resets to false whenever this block leaves
        // composition.
        var showDialog by remember {
            mutableStateOf(false)
        }
        // Keyed on the collected result so the value is re-derived when a new login result
        // arrives.
        val highPrioritySound by remember(loginViewModel.loginResult.collectAsState().value) {
            derivedStateOf {
                loginViewModel.loginResult.value.data.value.highPrioritySound
            }
        }
        LaunchedEffect(highPrioritySound) {
            // The callback only sets the flag. The dialog opens again only after highPrioritySound
            // changes and the check calls back once more.
            requireContext().checkDndTone(loginViewModel.loginResult.value.data.value.highPrioritySound) {
                showDialog = true
            }
        }

        val channelId by remember(loginViewModel.loginResult.collectAsState().value) {
            derivedStateOf {
                val highPriority = loginViewModel.loginResult.value.data.value.highPrioritySound
                // highPrioritySound is used as an ordinal: a value of 1 selects the second
                // definition, and a value outside the range throws ArrayIndexOutOfBoundsException.
                NotificationChannelDefinitions.values()[highPriority]
                    .getChannelId(2, true)
            }
        }

        // Dismissing clears the flag, which hides the dialog until the next callback from
        // checkDndTone.
        DndChannelDialog(showDialog, channelId) {
            showDialog = false
        }
    }
}
