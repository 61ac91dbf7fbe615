/*
 * Each time the owner starts, shows the passcode screen if the login data has or requires a
 * passcode and the intent window is closed. The timestamp is reset only after that check.
 */
package com.tallera.secure68.utils

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.tallera.secure68.ReleaseViewModel

class PasscodeLifecycleObserver(
    private val viewModel: ReleaseViewModel
) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        Log.d("FRAG68", "foreground")
        if ((viewModel.loginResult.value.data.hasPasscode
                    || viewModel.loginResult.value.data.passcodeRequired)
            && !viewModel.inIntentWindow()
        ) viewModel.actions.showPasscode(true)
        viewModel.resetIntentTimestamp()
    }
}
