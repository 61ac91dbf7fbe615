/*
 * Each time the owner comes to the foreground, the passcode screen is requested when the login
 * data asks for one, unless an intent window is open.
 */
package com.tallera.secure67.utils

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.tallera.secure67.ReleaseViewModel

class PasscodeLifecycleObserver(private val viewModel: ReleaseViewModel) :
    DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        Log.d("FRAG67", "foreground")
        if ((viewModel.loginResult.value.data.hasPasscode ||
                viewModel.loginResult.value.data.passcodeRequired) &&
            !viewModel.inIntentWindow()
        ) {
            viewModel.actions.showPasscode(true)
        }
        // This runs on every start, whether or not the passcode was shown.
        viewModel.resetIntentTimestamp()
    }
}
