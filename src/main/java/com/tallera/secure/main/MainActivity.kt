/*
 * Drives the app's single screen by reacting to the state published by AppActionsViewModel. On
 * creation it asks for notification permission on Android 13 and later, shows the do-not-disturb
 * prompt once, and then runs onStartup. onStartup does one-time setup and collects appState,
 * replacing the UI for each state. Notification taps and shared content arriving through
 * onNewIntent either go out as a local broadcast or restart the activity with the new intent. The
 * dialog helpers let the view models and release helpers show blocking alerts that can send the
 * user back to Accounts.
 */
package com.tallera.secure.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.appActions.AppState
import com.tallera.common.composables.DefaultMsmTheme
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.secure.R
import com.tallera.secure.accounts.AccountsNav
import com.tallera.secure.registration.EmailRegisterLicense
import com.tallera.secure.registration.RegisterLicenseNavHost
import com.tallera.secure.releaseChecks.ReleaseFragmentReleaseMap
import com.tallera.secure.releaseChecks.SharedDeviceSignInReleaseMap
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

class MainActivity
    : AppCompatActivity(),
    DoNotDisturbDialog.DialogListener,
    ShareDialogFragment.DialogListener
{

    // The factory hands the view model a callback, so the view model can show alerts through this
    // activity's setMaterialDialog.
    private val mainViewModel: MainViewModel by viewModels<MainViewModel> {
        MainViewModelFactory(
            setMaterialDialog = { title: String, text: String, button: DialogButton ->
                setMaterialDialog(title, text, button)
            }
        )
    }

    private val appActionsViewModel: AppActionsViewModel by viewModels()

    override fun onStart() {
        super.onStart()
        // The FCM token is checked each time the activity becomes visible, as well as once in
        // onStartup.
        mainViewModel.checkFCMToken()
    }

    override fun onResume() {
        // Expired cache files are cleared before super.onResume, on every resume.
        mainViewModel.clearExpiredCacheFiles()
        super.onResume()
    }

    // Handles when user taps notification
    // Handles when user shares content to the app
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent?.extras?.let { b: Bundle ->

            if (b.getBoolean("mainActivityNewMessageBroadcast")) {
                val threadId: Int = b.getInt("threadId")
                val licenseTappedNotif: String? = b.getString("license")
                // True only when the license in the tapped notification equals the license
                // currently configured.
                val singleLicenseActivated: Boolean =
                    (licenseTappedNotif == DataAccess.Config().currentLicense)
                // If that license is active and Main is already shown, the thread opens through a
                // local broadcast under the key "threadID" rather than by restarting.
                if (singleLicenseActivated && appActionsViewModel.appState.value is AppState.Main) {
                    val broadcast = Intent("com.tallera.secure.ClickedNewMessageNotification")
                    broadcast.putExtra("threadID", threadId)
                    LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(broadcast)
                } else {
                    // Otherwise the notification's license becomes current and the activity
                    // restarts with this intent. If the extra holds no license, nothing happens.
                    licenseTappedNotif?.let { license ->
                        DataAccess.Config().currentLicense = license
                        // The restarted activity reads this same intent, so threadId is written
                        // back into its extras before restarting.
                        intent.putExtra("threadId", threadId)
                        finish() // closes current activity
                        startActivity(intent)
                    }
                }
            }

            // A share always restarts the activity, so onStartup reads the shared Uri from the new
            // intent.
            if (intent.action == Intent.ACTION_SEND) {
                finish() // closes current activity
                startActivity(intent)
            }

        }

    }

    // When the activity is created(the first time is shown to user)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestNotificationPermission()
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; on older versions startup
        // goes straight to the do-not-disturb step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val grantResult =
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                showDndDialog()
            } else {
                // Register the permissions callback, which handles the user's response to the
                // system permissions dialog.
                val requestPermissionLauncher = registerForActivityResult(
                    ActivityResultContracts.RequestPermission()
                ) { showDndDialog() }

                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            showDndDialog()
        }
    }

    // At app startup
    private fun onStartup() {

        // legacy app info
        mainViewModel.migrateLegacyAppData(context = this)

        /// Check FCM upon startup
        mainViewModel.checkFCMToken()

        // Disable Screenshots
        mainViewModel.disableScreenShots(window)

        // Create notification channels
        mainViewModel.ensureNotificationChannels(context = this)

        // Without connectivity or Play Services, onStartup returns before collecting appState, so
        // no state-driven screen is set.
        if (!mainViewModel.hasConnectivity(context = this)) {
            return
        }

        // Check Play Services
        if (!mainViewModel.onCheckPlayServices(this))
            return

        // Thread id from notification extras
        var threadId: Int? =
            mainViewModel.getNotificationThreadId(bundle = intent.extras) {
                appActionsViewModel.appToAccounts()
            }

        // Uri shared to the app
        var sharedUri: Uri? = mainViewModel.getSharedUri(intent)

        // The collector runs in lifecycleScope for the activity's lifetime, and each emission
        // replaces the shown content.
        lifecycleScope.launch {
            appActionsViewModel.appState.collect { state: AppState ->
                // When AppActionsViewModel().appState state changes

                when (state) {

                    is AppState.Start -> {
                        // Start is resolved into a concrete state from the launch intent, and the
                        // collector then reacts to that state.
                        mainViewModel.determineAppState(
                            appActionsViewModel,
                            intent,
                            context = this@MainActivity
                        )


                    }

                    is AppState.Register -> {
                        setContent {
                            DefaultMsmTheme() { RegisterLicenseNavHost(appActionsViewModel) }
                        }
                    }

                    is AppState.EmailRegistration -> {
                        // This state sets no content itself. It hands the activity and a dialog
                        // callback to EmailRegisterLicense, which processes the entered license.
                        EmailRegisterLicense(
                            state.emailRegistrationInfo,
                            appActionsViewModel,
                            setMaterialDialog = { title, message ->
                                setMaterialDialogGoToAccounts(title, message)
                            },
                            activity = this@MainActivity
                        )
                            .licenseEntered(state.emailRegistrationInfo.license)
                    }

                    is AppState.Accounts -> {
                        setContent {
                            DefaultMsmTheme() { AccountsNav(appActionsViewModel) }
                        }
                    }

                    is AppState.Main -> {
                        // Main uses the view-based fragment holder layout, unlike the Compose
                        // screens for the other states.
                        setContentView(R.layout.fragment_holder)
                        // A shared Uri takes precedence over opening a thread
                        sharedUri?.apply {
                            goToShareAttachment(sharedUri = this@apply)
                            threadId = null
                            sharedUri = null
                        } ?: run {
                            goToRelease(state.account, threadId)
                            threadId = null
                        }
                    }

                    is AppState.SharedLogin -> {
                        SharedDeviceSignInReleaseMap(
                            this@MainActivity, state.sharedDeviceSetup, appActionsViewModel,
                            setDialog = { title: String, message: String ->
                                setMaterialDialogGoToAccounts(title, message)
                            }
                        )
                            .goToRelease()
                    }

                }
            }
        }

    }

    // Every route to the release screen ends here. Its dialogs offer a single button that leads
    // back to Accounts.
    private fun goToRelease(
        account: Account,
        threadId: Int?,
        sharedUri: Uri?
    ) {
        ReleaseFragmentReleaseMap(
            account,
            supportFragmentManager,
            threadId,
            sharedUri,
            setDialog = { title: String, message: String ->
                setMaterialDialogGoToAccounts(title, message)
            },
        )
            .goToRelease()
    }

    private fun goToRelease(account: Account, threadId: Int?) {
        goToRelease(account, threadId, null)
    }

    // Listener callback from the share dialog: it opens the chosen account with the shared Uri and
    // no thread.
    override fun goToRelease(account: Account, sharedUri: Uri?) {
        goToRelease(account, threadId = null, sharedUri)
    }

    fun goToShareAttachment(sharedUri: Uri) {
        // With exactly one account the share opens there directly. With zero or two or more
        // accounts, the share dialog is shown instead.
        if (DataAccess.Config().accounts.size == 1) {
            goToRelease(DataAccess.Config().accounts[0], sharedUri = sharedUri)
        } else {
            showShareDialog(sharedUri)
        }
    }

    private fun showShareDialog(sharedUri: Uri) {
        val shareDialog = ShareDialogFragment()
        val bundle = Bundle()
        // The Uri is stored as its String form, which is Serializable, under "sharedUri".
        bundle.putSerializable("sharedUri", "$sharedUri")
        shareDialog.arguments = bundle
        shareDialog.show(supportFragmentManager, "shareFragment")
    }

    // Listener callback that forwards to the view model, and the collector then renders Accounts.
    override fun appToAccounts() {
        appActionsViewModel.appToAccounts()
    }

    private fun showDndDialog() {

        // The prompt appears until doNotDisturbPrompted is set. After it, startup resumes through
        // callOnStartup.
        if (!DataAccess.Config().doNotDisturbPrompted) {
            val dndDialog = DoNotDisturbDialog()
            dndDialog.show(supportFragmentManager, "dndDialog")
        } else {
            onStartup()
        }

    }

    // DoNotDisturbDialog callback
    override fun callOnStartup() {
        onStartup()
    }


    // The dialog cannot be cancelled, so it closes only through its positive button, which runs
    // button.onClick.
    fun setMaterialDialog(title: String, message: String, button: DialogButton) {
        val alertBuilder = MaterialAlertDialogBuilder(this)
            .setTitle(title)
            .setMessage(message)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(
                button.text
            ) { _, _ ->
                button.onClick()
            }
            .setCancelable(false)
        alertBuilder.show()
    }

    // Its "Accounts" button switches the app state to Accounts, which the collector renders with
    // AccountsNav.
    fun setMaterialDialogGoToAccounts(title: String, message: String) {
        setMaterialDialog(
            title, message,
            DialogButton(text = "Accounts") {
                appActionsViewModel.appToAccounts()
            })
    }
}
