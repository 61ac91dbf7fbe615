/*
 * Runs the main screen's startup decisions and checks: it picks which screen to route to, checks
 * connectivity, Google Play Services and the FCM token, migrates legacy data and clears expired
 * caches. Most state is read from and written to DataAccess.Config(). Problems are reported
 * through the injected setMaterialDialog callback rather than by throwing. The fatal checks share
 * setFatalError, and the boolean checks return false after showing it so callers can stop. The
 * ViewModel keeps no UI references; windows, intents and contexts are passed in on each call.
 */
package com.tallera.secure.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Window
import android.view.WindowManager
import androidx.lifecycle.ViewModel
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.DialogButton
import com.tallera.common.utils.airplaneModeOn
import com.tallera.common.utils.isAppCenterBuild
import com.tallera.secure.firebase.NotificationHelper
import com.tallera.secure.migrator.Migrator
import com.tallera.secure.releaseChecks.RemoveExpiredCacheFilesReleaseMap
import com.tallera.secure.utils.DeepLinkParser
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging

class MainViewModel(
    private val setMaterialDialog: (title: String, message: String, primaryButton: DialogButton) -> Unit
) : ViewModel(), DeepLinkParser {
    private val tag = "MainViewModel"

    /**
     * Branches are tried in order, so a view intent wins over saved accounts. With ACTION_VIEW and
     * a current account set, the deep link is still handled; with no view intent, no current
     * account, no shared device and an empty accounts list, the user goes to registration.
     */
    fun determineAppState(appActionsViewModel: AppActionsViewModel, intent: Intent, context: Context) {
        when {
            (intent.action == Intent.ACTION_VIEW) -> {
                val deepLinkInfo = getDeepLinkInfo(intent, context)
                // A link that getDeepLinkInfo cannot parse shows an error whose Ok button resets
                // the app state.
                if (deepLinkInfo != null) appActionsViewModel.appToEmailRegistration(deepLinkInfo)
                else setMaterialDialog(
                    "Error",
                    "There was an issue with your email registration link",
                    DialogButton(
                        "Ok",
                        onClick = {
                            appActionsViewModel.resetAppState()
                        }
                    )
                )
            }
            (DataAccess.Config().currentAccount != null) -> appActionsViewModel.appToMain(
                DataAccess.Config().currentAccount!!
            )
            (DataAccess.Config().isSharedDevice) -> appActionsViewModel.appToLoginSharedDevice(
                DataAccess.Config().sharedDeviceSetup!!
            )
            (DataAccess.Config().accounts.isNotEmpty()) -> appActionsViewModel.appToAccounts()
            else -> appActionsViewModel.appToRegister()
        }
    }

    /**
     * Each fatal dialog has a single OK button, and it restarts the app state.
     */
    private fun setFatalError(title: String, message: String) {
        setMaterialDialog(
            title,
            message,
            DialogButton(
                "OK",
                onClick = {
                    MiSecureMessagesApplication.restartAppState()
                }
            )
        )
    }

    fun clearExpiredCacheFiles() {
        for (account in DataAccess.Config().accounts) {
            // Each account's cleanup is chosen by that account's own webservice version and
            // license.
            RemoveExpiredCacheFilesReleaseMap(account.webserviceVersion, account.license).goToRelease()
        }
    }

    fun disableScreenShots(window: Window) {
        // FLAG_SECURE blocks screenshots and display on non-secure screens; it is not set when
        // isAppCenterBuild() returns true.
        if (!isAppCenterBuild()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    fun disableFirebase(context: Context) {
        val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        firebaseCrashlytics.setCrashlyticsCollectionEnabled(false)
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false)
    }

    fun ensureNotificationChannels(context: Context) {
        if (!DataAccess.Config().createdAllNotificationChannels) {
            NotificationHelper(context).createAllChannels()
        }
    }

    fun migrateLegacyAppData(context: Context) {
        // Migration runs when a database file named msm1.db exists or the legacy shared-device
        // flag is set.
        if (context.getDatabasePath("msm1.db").exists() || DataAccess.Config().legacyIsSharedDevice) {
            Log.d(tag, "Migrating legacy app data")
            Migrator(context).migrate()
        }
    }

    fun getSharedUri(intent: Intent): Uri? {
        // Only ACTION_SEND with an image, audio, video or PDF type yields a URI, taken from the
        // first clip item. For example, type text/plain returns null, and so does a null type,
        // because each safe call then yields null, which is not true.
        return if (intent.action != Intent.ACTION_SEND)
            null
        else if (intent.type?.startsWith("image/") != true && intent.type?.startsWith(
                "audio/"
            ) != true && intent.type?.startsWith("video/") != true && intent.type != "application/pdf"
        ) {
            null
        } else {
            intent.clipData?.getItemAt(0)?.uri
        }
    }

    fun getNotificationThreadId(bundle: Bundle?, appToAccounts: () -> Unit): Int? {
        val license = bundle?.getString("license")
        // Without a license extra the method returns null quietly. A known license becomes current
        // and its threadId is returned, which Bundle.getInt gives as 0 if it is absent. An unknown
        // license shows an error that leads to the accounts screen.
        if (license != null) {
            if (DataAccess.Config().getAccount(license) != null) {
                DataAccess.Config().currentLicense = license
                return bundle.getInt("threadId")
            } else {
                setMaterialDialog(
                    "ERROR",
                    "Notification received for license ($license) that is not set up on this device.",
                    DialogButton(
                        "Accounts",
                        onClick = {
                            appToAccounts()
                        }
                    )
                )
            }
        }
        return null
    }

    /**
     * Checks for network connectivity and shows a fatal error if there is none
     * @param context The context of the activity
     * @return true if they have connectivity
     */
    fun hasConnectivity(context: Context): Boolean {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing active network and missing capabilities for it both count as no connection.
        val noInternetConnection =
            connMgr.activeNetwork == null || connMgr.getNetworkCapabilities(
                connMgr.activeNetwork
            ) == null
        return if (noInternetConnection) {
            // Airplane mode only changes the wording; both branches show a fatal error and return
            // false.
            if (airplaneModeOn()) {
                setFatalError(
                    "Airplane Mode On",
                    "Airplane Mode is on. Please turn Off Airplane Mode, wait until your connection is established, and retry."
                )
            } else {
                setFatalError(
                    "No Connectivity",
                    "You don't have a network connection. Please establish a connection and press OK..."
                )
            }
            false
        } else {
            true
        }
    }

    /**
     * Check for Google Play Services and make sure it's available
     * @return true if available
     */
    fun onCheckPlayServices(context: Context): Boolean {
        Log.d(tag, "onCheckPlayServices()")

        val available = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context)
        Log.d(tag, "onCheckPlayServices available ${available == ConnectionResult.SUCCESS}")

        // Any result other than SUCCESS is fatal, and the numeric result code is included in the
        // message.
        if (available != ConnectionResult.SUCCESS) {
            setFatalError(
                "ERROR",
                "Google Play Services needs to be installed or updated($available).\r\nVersion 7.5 minimum.\r\nCannot run Tallera Secure Messages without it."
            )
            return false
        }
        return true
    }

    /**
     * Ensure the user has a FCM token
     */
    fun checkFCMToken() {
        Log.d("FCMToken", "checkFCMToken")
        // The token is fetched asynchronously, so this method returns before any listener runs.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token: String? ->
                if (!TextUtils.isEmpty(token)) {
                    Log.d("FCMToken", "FCM Token: onSuccess: ")
                } else {
                    Log.d("FCMToken", "FCM Token: null")
                    noFCMToken()
                }
            }
            .addOnFailureListener {
                Log.d("FCMToken", "FCM Token: onFailure:")
                noFCMToken()
            }
            .addOnCanceledListener {
                Log.d("FCMToken", "FCM Token: onCanceled:")
                noFCMToken()
            }
            .addOnCompleteListener { task: Task<String> ->
                Log.d("FCMToken", "FCM Token: onComplete: ")
                if (!task.isSuccessful) {
                    Log.w("FCMToken", "getInstanceId failed", task.exception)
                    noFCMToken()
                    return@addOnCompleteListener
                }
                // Stored with a GCM: prefix, so a token abc is saved as GCM:abc.
                val token = "GCM:" + task.result
                Log.d("FCMToken", " FirebaseInstanceId: FCM TOKEN received")
                DataAccess.Config().binaryToken = token
            }
    }

    private fun noFCMToken() {
        setFatalError(
            "ERROR",
            "Could not get registration ID from Google.\r\nCannot run Tallera Secure Messages without one."
        )
    }
}
