package com.tallera.secure67.screens.settings.dialogs

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.utils.hasStrongBiometricEnrolled
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.screens.settings.SettingsStartOfColumn

/**
 * Biometric unlock on/off. Turning it on goes through the passcode dialog ("passcode/true"), which
 * sets DataAccess.Config().biometricActive once the passcode is confirmed; with no strong biometric
 * enrolled the system security settings open instead. Turning it off takes effect at once.
 */
@Composable
fun BiometricAuthRow(
    loginResult: State<LoginResult>,
    openPasscode: (turnOnBiometric: Boolean) -> Unit,
    setIntentTimestamp: () -> Unit
) {
    val context = LocalContext.current
    // Re-read whenever a new login result arrives, which follows a passcode change.
    var biometricActive by remember(loginResult.value) { mutableStateOf(DataAccess.Config().biometricActive) }
    Row(
        modifier = Modifier
            .clickable {
                if (biometricActive) {
                    DataAccess.Config().biometricActive = false
                    biometricActive = false
                } else if (hasStrongBiometricEnrolled(context)) {
                    openPasscode(true)
                } else {
                    setIntentTimestamp()
                    context.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
                }
            }
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SettingsStartOfColumn(
            Icons.Default.Fingerprint,
            "Biometric",
            true,
            "Unlock with fingerprint or face instead of the passcode"
        )
        Switch(
            checked = biometricActive,
            onCheckedChange = null,
            modifier = Modifier.padding(8.dp)
        )
    }
}
