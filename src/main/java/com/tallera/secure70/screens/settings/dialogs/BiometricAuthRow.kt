/*
 * Renders one settings row whose switch reflects the biometricActive flag stored through
 * DataAccess.Config. The switch position is local Compose state seeded from that flag. Turning the
 * switch on never sets that state directly; it changes only when the flag is read again.
 */
package com.tallera.secure70.screens.settings.dialogs

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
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
import com.tallera.secure70.networking.resultClasses.LoginResult

/**
 * Switches biometric unlock. Turning it on goes through the passcode dialog (openPasscode(true)),
 * which activates it once the passcode is saved; without an enrolled strong biometric the device's
 * enrolment settings open instead. Turning it off takes effect at once.
 */
@Composable
fun BiometricAuthRow(
    loginResult: State<LoginResult>,
    openPasscode: (Boolean) -> Unit,
    setIntentTimestamp: () -> Unit
) {
    val context = LocalContext.current
    // Keyed on loginResult.value, so a new LoginResult reruns the initializer and reads the stored
    // flag again; until then the switch keeps its local value.
    var active by remember(loginResult.value) { mutableStateOf(DataAccess.Config().biometricActive) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Fingerprint, contentDescription = null)
        Column(modifier = Modifier.weight(1f).padding(horizontal = 16.dp)) {
            Text("Biometric unlock", style = MaterialTheme.typography.subtitle1)
            Text("Unlock with your fingerprint or face instead of the passcode", style = MaterialTheme.typography.body2)
        }
        Switch(
            checked = active,
            onCheckedChange = { turnOn ->
                if (!turnOn) {
                    // The stored flag is written first and the local state second, so the next
                    // reread agrees with what the switch shows.
                    DataAccess.Config().biometricActive = false
                    active = false
                } else if (hasStrongBiometricEnrolled(context)) {
                    // active is not set here, so the switch stays off until the flag is read again
                    // after loginResult changes.
                    openPasscode(true)
                } else {
                    // The timestamp is recorded before the app leaves for the system security
                    // settings screen.
                    setIntentTimestamp()
                    context.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
                }
            }
        )
    }
}
