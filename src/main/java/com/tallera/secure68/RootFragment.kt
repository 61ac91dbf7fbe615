/*
 * Builds a Compose UI for one account taken from the fragment arguments, and switches between the
 * main, enter-password and update-password screens by the release state held on a shared Actions
 * object. onCreateView reads the arguments, builds a NavHostController by hand, and wraps it with
 * the activity-scoped AppActionsViewModel in one Actions instance. That instance is passed to
 * LoginViewModel and later to ReleaseViewModel, so both work on the same dialog, loading, SSO,
 * release and passcode state. MainState waits for the login view model to report the release as
 * initialized before it creates ReleaseViewModel and shows or dismisses a PasscodeFragment.
 */
package com.tallera.secure68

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
import com.tallera.secure68.models.ReleaseState
import com.tallera.secure68.models.SSORequestData
import com.tallera.secure68.screens.enterPassword.EnterPasswordScreen
import com.tallera.secure68.screens.updatePassword.UpdatePasswordScreen
import com.tallera.secure68.sso.SSOScreen
import com.tallera.secure68.utils.PasscodeLifecycleObserver
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class RootFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Scoped to the activity rather than this fragment, so this instance is shared with any
        // other screen of the same activity that asks for it.
        val sharedViewModel = ViewModelProvider(requireActivity()).get(
            AppActionsViewModel::class.java
        )

        // The account is required: the `!!` throws a NullPointerException if there are no
        // arguments or the value comes back null.
        val account: Account = arguments?.getSerializableCompat("account", Account::class.java)!!
        // The containsKey check is needed because Bundle.getInt returns 0 for a missing key, and
        // that would be indistinguishable from a real thread id of 0.
        val threadId: Int? = arguments?.takeIf { it.containsKey("notificationThreadId") }?.getInt("notificationThreadId")
        val threadIdFlow = MutableStateFlow(threadId)
        // Null when no "sharedUri" argument was passed.
        val uri = arguments?.getString("sharedUri")?.let { Uri.parse(it) }
        val context = requireContext()
        // Both navigators must be registered before any graph is set, or composable and dialog
        // destinations cannot be navigated to.
        val navController: NavHostController = NavHostController(context).apply {
            navigatorProvider.addNavigator(ComposeNavigator())
            navigatorProvider.addNavigator(DialogNavigator())
        }
        val action = Actions(navController, sharedViewModel)
        // The factory is used only when the fragment's ViewModelStore has no LoginViewModel yet.
        // Otherwise the existing instance is returned.
        val viewModel: LoginViewModel by viewModels { LoginViewModelFactory(account, action) }
        val composeContainer = ComposeView(requireContext())
        composeContainer.setContent {
            MsmTheme(
                themeFlow = viewModel.theme,
                lightDarkFlow = viewModel.lightDark
            ) {
                // Dialog and loading state render under every release state, not only in the main
                // branch.
                action.dialogState.DialogDisplay()
                action.loadingQueue.Loading()
                val ssoPair = action.sso.value
                // Shown in addition to whatever the release-state branch below renders, whenever
                // an SSO pair is present.
                if(ssoPair != null) SSOScreen(ssoPair.onSsoSuccess(),ssoPair.authResource, SSORequestData(ssoPair.loginType, account.username, account.license), action::appToAccounts, false, account.systemName)
                // Any release state not listed renders nothing here.
                when(action.releaseState.value){
                    ReleaseState.Main -> MainState(viewModel, navController, account, action, uri, threadIdFlow)
                    ReleaseState.EnterPassword -> EnterPasswordScreen(action, viewModel::enterPassword)
                    ReleaseState.UpdatePassword -> UpdatePasswordScreen(viewModel.changePassword(), viewModel.systemConfig.passwordComplexity , action::appToAccounts)
                    else -> {}
                }
            }
        }
        return composeContainer
    }

    @Composable
    fun MainState(loginViewModel: LoginViewModel, navController: NavHostController, account: Account, actions: Actions, sharedUriValue: Uri?, notificationThreadId: MutableStateFlow<Int?>){
        // MainState renders nothing until this becomes true.
        val isReleaseInitialized by loginViewModel.isReleaseInitialized().collectAsState()
        if(isReleaseInitialized) {
            val scaffoldState = rememberScaffoldState()
            val coroutineScope = rememberCoroutineScope()
            // The drawer-close callback launches on this composition's scope, so it only runs
            // while MainState stays composed.
            val releaseViewModel: ReleaseViewModel by viewModels { ReleaseViewModelFactory(account, actions, loginViewModel, sharedUriValue) { coroutineScope.launch { scaffoldState.drawerState.close() } } }
            DoNotDisturbSoundCheck(loginViewModel)
            // Keyed on Unit so the observer is added once each time this branch enters
            // composition, and removed when it leaves.
            DisposableEffect( Unit){
                val viewLifecycle = viewLifecycleOwner.lifecycle
                val passcodeObserver = PasscodeLifecycleObserver(releaseViewModel)
                viewLifecycle.addObserver(passcodeObserver)
                onDispose { viewLifecycle.removeObserver(passcodeObserver) }
            }
            // Release-level dialogs, separate from the action dialogs drawn in onCreateView.
            releaseViewModel.dialogState.DialogDisplay()
            Main(releaseViewModel, navController, notificationThreadId, scaffoldState)
            // Show or dismiss the passcode dialog whenever the passcode state changes
            LaunchedEffect(
                key1 = actions.passcodeState.value
            ){
                // When the state is false, only the first PasscodeFragment found among the child
                // fragments is dismissed. If none is found, nothing happens.
                if(!actions.passcodeState.value) {
                    childFragmentManager.fragments.filterIsInstance<PasscodeFragment>()
                        .firstOrNull()?.dismiss()
                } else {
                    // Each change of the state to true shows a new instance under the tag
                    // "passcode".
                    PasscodeFragment().show(
                        childFragmentManager,
                        "passcode"
                    )
                }
            }
        }
    }

    @Composable
    private fun DoNotDisturbSoundCheck(viewModel: LoginViewModel) {
        // Set only by the checkDndTone callback and cleared by the dialog's dismiss action.
        var dialogShowing by remember { mutableStateOf(false) }
        val loginResult by viewModel.loginResult.collectAsState()
        // Re-keyed on loginResult so the derived value follows a new result.
        val highPrioritySound = remember(loginResult) {
            derivedStateOf {
                viewModel.loginResult.value.data.value.highPrioritySound
            }
        }
        // Restarts the DND check each time the high-priority sound value changes. The callback
        // opens the channel dialog.
        LaunchedEffect(key1 = highPrioritySound.value) {
            requireContext().checkDndTone(
                viewModel.loginResult.value.data.value.highPrioritySound
            ) {
                dialogShowing = true
            }
        }
        val channelKey = remember(loginResult) {
            derivedStateOf {
                val value = viewModel.loginResult.value.data.value.highPrioritySound
                // The sound value is used as an index into the enum constants, so a value outside
                // their range throws ArrayIndexOutOfBoundsException.
                NotificationChannelDefinitions.values()[value].getChannelId(
                    2, true
                )
            }
        }
        // The channel id follows the current sound value even while the dialog is hidden.
        DndChannelDialog(
            enabled = dialogShowing,
            channelId = channelKey.value,
            dismiss = { dialogShowing = false }
        )
    }
}
