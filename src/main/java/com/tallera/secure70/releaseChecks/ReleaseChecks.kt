package com.tallera.secure70.releaseChecks

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.models.Account
import com.tallera.common.models.EmailRegistrationInfo
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.secure70.R
import com.tallera.secure70.RootFragment
import com.tallera.secure70.networking.base.MsmRequest
import com.tallera.secure70.networking.base.MsmRetrofitInstance
import com.tallera.secure70.networking.requestClasses.UpdateBinaryTokenRequestBody
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.services.MainService
import com.tallera.secure70.networking.utils.MsmCallback
import com.tallera.secure70.screens.emailRegistration.EmailRegistrationRoot
import com.tallera.secure70.screens.emailRegistration.EmailRegistrationViewModel
import com.tallera.secure70.screens.loginSharedDevice.LoginSharedDeviceViewModel
import com.tallera.secure70.screens.loginSharedDevice.SharedDeviceLoginRoot

/**
 * Opens the release for the account in the activity's fragment holder. The thread of a clicked
 * notification and a shared file are handed on to RootFragment.
 */
fun goToRelease70(account: Account, fragmentManager: FragmentManager, threadId: Int?, sharedUri: Uri?) {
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
fun emailSetup70(
    activity: ComponentActivity,
    webServiceUrl: String,
    info: EmailRegistrationInfo,
    appActions: AppActionsViewModel
) {
    val viewModel = ViewModelProvider(
        activity,
        EmailRegistrationViewModel.factory(info, webServiceUrl, appActions)
    )[EmailRegistrationViewModel::class.java]
    activity.setContent {
        EmailRegistrationRoot(viewModel)
    }
}

/**
 * Shows the user sign-in screen of a registered shared device.
 */
fun sharedDeviceSignIn70(
    activity: ComponentActivity,
    webServiceUrl: String,
    license: String,
    appActions: AppActionsViewModel
) {
    val viewModel = ViewModelProvider(
        activity,
        LoginSharedDeviceViewModel.factory(webServiceUrl, license, appActions)
    )[LoginSharedDeviceViewModel::class.java]
    activity.setContent {
        SharedDeviceLoginRoot(viewModel)
    }
}

/**
 * Sends the device's new push token to the account's web service. The bearer token is the stored
 * token of the current license (TokenInterceptor).
 */
fun updateBinaryToken70(account: Account, binaryToken: String) {
    val service = MsmRetrofitInstance(account.url).retrofitInstance.create(MainService::class.java)
    MsmRequest(
        MsmCallback.Success<ResultCodeResult> {},
        null,
        commonDefaultErrorHandler({}, MsmDialogState()),
        service.updateBinaryToken(UpdateBinaryTokenRequestBody(binaryToken)),
        false,
        null
    ).run()
}
