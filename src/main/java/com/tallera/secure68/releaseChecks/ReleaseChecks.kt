package com.tallera.secure68.releaseChecks

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.Account
import com.tallera.common.models.EmailRegistrationInfo
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.LoadingQueue
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.secure68.R
import com.tallera.secure68.RootFragment
import com.tallera.secure68.networking.requests.UpdateBinaryToken
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.screens.emailRegistration.EmailRegistrationRoot
import com.tallera.secure68.screens.emailRegistration.EmailRegistrationViewModel
import com.tallera.secure68.screens.emailRegistration.EmailRegistrationViewModelFactory
import com.tallera.secure68.screens.loginSharedDevice.LoginSharedDeviceViewModel
import com.tallera.secure68.screens.loginSharedDevice.LoginSharedDeviceViewModelFactory
import com.tallera.secure68.screens.loginSharedDevice.SharedDeviceLoginRoot

/**
 * Opens the release for the account in the activity's fragment holder. The thread of a clicked
 * notification and a shared file are handed on to RootFragment.
 */
fun goToRelease8(account: Account, fragmentManager: FragmentManager, threadId: Int?, sharedUri: Uri?) {
    val fragment = RootFragment().apply {
        arguments = Bundle().apply {
            putSerializable("account", account)
            threadId?.let { putInt("notificationThreadId", it) }
            sharedUri?.let { putString("sharedUri", it.toString()) }
        }
    }
    fragmentManager.beginTransaction()
        .replace(R.id.fragment_holder, fragment)
        .commit()
}

/**
 * Shows the email registration (or password reset) screen for the license in the link.
 */
fun emailSetup8(
    activity: ComponentActivity,
    webServiceUrl: String,
    info: EmailRegistrationInfo,
    appActions: AppActionsViewModel
) {
    val viewModel = ViewModelProvider(
        activity,
        EmailRegistrationViewModelFactory(info, webServiceUrl, appActions)
    )[EmailRegistrationViewModel::class.java]
    activity.setContent {
        EmailRegistrationRoot(viewModel)
    }
}

/**
 * Shows the user sign-in screen of a registered shared device.
 */
fun sharedDeviceSignIn8(
    activity: ComponentActivity,
    webServiceUrl: String,
    license: String,
    appActions: AppActionsViewModel
) {
    val viewModel = ViewModelProvider(
        activity,
        LoginSharedDeviceViewModelFactory(webServiceUrl, license, appActions)
    )[LoginSharedDeviceViewModel::class.java]
    activity.setContent {
        SharedDeviceLoginRoot(viewModel)
    }
}

/**
 * Sends the device's new push token to the account's web service with the stored session token.
 */
fun updateBinaryToken8(account: Account, binaryToken: String) {
    // The shell passes the customer's first account; the session token is stored under the licence
    // that signed in, so that licence's token is sent.
    val signedIn = DataAccess.Config().accounts.firstOrNull {
        it.customerNumber == account.customerNumber && DataAccess.Config().getLicenseToken(it.license) != null
    } ?: account
    UpdateBinaryToken(
        onSuccess = object : MsmCallback.Success<EmptyResult> {
            override fun onSuccess(data: EmptyResult) {}
        },
        onError = null,
        showLoading = false,
        defaultErrorHandler = commonDefaultErrorHandler({}, MsmDialogState()),
        token = DataAccess.Config().getLicenseToken(signedIn.license)?.token ?: " ",
        license = signedIn.license,
        binaryToken = binaryToken,
        loadingQueue = LoadingQueue(),
        baseUrl = account.url
    ).run()
}
