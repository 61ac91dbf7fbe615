package com.tallera.secure67.releaseChecks

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.models.Account
import com.tallera.common.models.EmailRegistrationInfo
import com.tallera.secure67.R
import com.tallera.secure67.RootFragment
import com.tallera.secure67.screens.emailRegistration.EmailRegistrationRoot
import com.tallera.secure67.screens.emailRegistration.EmailRegistrationViewModel
import com.tallera.secure67.screens.emailRegistration.EmailRegistrationViewModelFactory

/**
 * Opens the release for the account in the activity's fragment holder. The thread of a clicked
 * notification and a shared file are handed on to RootFragment.
 */
fun goToRelease7(account: Account, fragmentManager: FragmentManager, threadId: Int?, sharedUri: Uri?) {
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
fun emailSetup7(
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
