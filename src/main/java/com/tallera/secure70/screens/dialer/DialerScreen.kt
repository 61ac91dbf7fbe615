/*
 * Shows a dialer whose raw digits live in saveable state. The number is displayed formatted as you
 * type for the device's region, and a portrait or landscape keypad is laid out depending on
 * orientation. Key presses append to the raw string, backspace drops its last character, and paste
 * replaces it with clipboard text. Calls go through a phone call launcher that shares the snackbar
 * and dialog state created here.
 */
package com.tallera.secure70.screens.dialer

import android.content.res.Configuration
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import com.tallera.common.composables.SnackbarState
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.R
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.utils.launchers.rememberPhoneCallLauncher
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.Locale

@Composable
fun DialerScreen(
    openDrawer: () -> Unit,
    loginResult: MutableStateFlow<LoginResult>,
    setIntentTimestamp: () -> Unit
) {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val clipboardManager: ClipboardManager = LocalClipboardManager.current
    val coroutineScope = rememberCoroutineScope()

    // remember keeps one SnackbarState across recompositions, tied to this composition's coroutine
    // scope, so the scaffold and the launcher report through the same host.
    val snackbarState = remember { SnackbarState(coroutineScope) }
    // The same dialog state object is passed to the launcher and rendered by DialogDisplay below.
    val msmDialog = MsmDialogState()

    val phoneCallLauncher = rememberPhoneCallLauncher(setIntentTimestamp,
        snackbarState::setSnackbarValues, loginResult, msmDialog)

    // rememberSaveable keeps the typed digits across configuration changes such as rotation, which
    // also switches the keypad layout.
    var dialString by rememberSaveable { mutableStateOf("") }
    // derivedStateOf reruns the formatter only when dialString changes, because reading dialString
    // inside the block registers it as a dependency.
    val displayString by remember {
        derivedStateOf {
            PhoneNumberUtil.getInstance().formatDialString(dialString)
        }
    }

    // Replaces the dial string with the clipboard text, if there is any
    fun pasteClicked() {
        // Null clipboard text leaves the dial string unchanged. Non-null text replaces it whole
        // rather than appending.
        clipboardManager.getText()?.let {
            dialString = it.text
            // The confirmation toast is shown only on API levels up to S_V2.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2)
                Toast.makeText(context, "Content pasted from clipboard", Toast.LENGTH_SHORT).show()
        }
    }

    msmDialog.DialogDisplay()

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        scaffoldState = rememberScaffoldState(snackbarHostState = snackbarState.snackbarHostState),
        topBar = {
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                TopAppBar(
                    title = {
                        Text(text = stringResource(R.string.dialer))
                    },
                    navigationIcon = {
                        IconButton(onClick = { openDrawer() }) {
                            Icon(
                                imageVector = ImageVector.vectorResource(id = R.drawable.ic_baseline_menu_24),
                                contentDescription = stringResource(R.string.open_drawer),
                            )
                        }
                    },
                )
            }
        },
        content = { innerPadding ->
            Box (
                modifier = Modifier.padding(innerPadding)
                ,
                contentAlignment = Alignment.TopStart
            ) {
                // Orientation comes from LocalConfiguration, so a rotation recomposes into the
                // other layout while the saved dial string carries over.
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LandscapeScreen(
                        displayString = displayString,
                        updateDialString = { num -> dialString += num },
                        backspacePressed = { dialString = dialString.dropLast(1) },
                        makeDisaCall = { phoneCallLauncher.makeDisaCall(dialString, context) },
                        pasteClicked = ::pasteClicked,
                    )
                } else {
                    PortraitScreen(
                        displayString = displayString,
                        updateDialString = { num -> dialString += num },
                        backspacePressed = { dialString = dialString.dropLast(1) },
                        makeDisaCall = { phoneCallLauncher.makeDisaCall(dialString, context) },
                        pasteClicked = ::pasteClicked,
                    )
                }
            }
        },
    )
}

/**
 * A new formatter for the default locale's region is built and cleared on each call, so the whole
 * string is reformatted from scratch every time. An empty dialString skips the loop and returns an
 * empty result.
 */
fun PhoneNumberUtil.formatDialString(dialString: String): String {
    val country = Locale.getDefault().country
    val asYouTypeFormatter = this.getAsYouTypeFormatter(country)
    asYouTypeFormatter.clear()
    var formattedString = ""
    dialString.forEach { char ->
        formattedString = asYouTypeFormatter.inputDigit(char)
    }
    return formattedString
}
