/*
 * Each time the owner starts, asks the view model's actions to show the passcode screen if the
 * login result has or requires a passcode and inIntentWindow() is false.
 */
package com.tallera.secure70.utils

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.tallera.secure70.ReleaseViewModel

class PasscodeLifecycleObserver(private val viewModel: ReleaseViewModel) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        Log.d("FRAG70", "foreground")


        if (viewModel.loginResult.value.hasPasscode ||  viewModel.loginResult.value.passcodeRequired) {
            if(! viewModel.inIntentWindow()){
                viewModel.actions.showPasscode(true)
            }
        }
        // This runs on every start, whether or not the passcode screen was shown.
        viewModel.resetIntentTimestamp()

    }
}
