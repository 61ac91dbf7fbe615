/*
 * Shows the Compose Passcode screen in a frameless, full-screen dialog fragment. ReleaseViewModel
 * comes from the parent fragment's store, so this fragment must be added as that fragment's child,
 * or requireParentFragment throws. The same view model supplies the theme and dialog state, and
 * starts the biometric prompt with this fragment as its host.
 */
package com.tallera.secure67

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.theme.MsmTheme
import com.tallera.secure67.screens.passcode.Passcode

/**
 * Full-screen passcode lock shown over the release by RootFragment while Actions.passcodeState is
 * true; it uses the ReleaseViewModel of its parent RootFragment.
 */
class PasscodeFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_NoActionBar)
        // Back presses and outside touches cannot dismiss it, so it closes only when code removes
        // it.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val releaseViewModel = ViewModelProvider(requireParentFragment())[ReleaseViewModel::class.java]
        return ComposeView(requireContext()).apply {
            setContent {
                MsmTheme(releaseViewModel.theme, releaseViewModel.lightDark) {
                    releaseViewModel.dialogState.DialogDisplay()
                    Passcode(releaseViewModel) { setSnackbar ->
                        releaseViewModel.showBiometricPrompt(this@PasscodeFragment, setSnackbar)
                    }
                }
            }
        }
    }
}
