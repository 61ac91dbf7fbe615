/*
 * Renders a scrollable contact dialog with photo and availability badge, name, away message, a
 * tappable phone number and, when allowed, a personal-circle toggle. ContactDetailsDialog reads
 * the login configuration and circle membership from the view model and builds a phone launcher
 * that is given a snackbar callback bound to the dialog's own state and coroutine scope.
 * setSnackbar puts a composable into that state and launches a coroutine that clears it later. A
 * single file-level job is shared, so a newer snackbar cancels the pending hide of the older one.
 * PhoneNumbersCard draws each number as a row and shows empty numbers as disabled, non-clickable
 * entries.
 */
package com.tallera.secure67.screens.contactDetails

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Snackbar
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAddAlt
import androidx.compose.material.icons.filled.Phone
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import com.tallera.common.composables.MsmGenericDialogContent
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.composables.msmSwitchColors
import com.tallera.secure67.composables.AvailableIndicator
import com.tallera.secure67.composables.ContactPhotoOrLetter
import com.tallera.secure67.networking.responseClasses.MsmContact
import com.tallera.secure67.utils.launchers.PhoneCallLauncher
import com.tallera.secure67.utils.launchers.rememberPhoneCallLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ContactDetailsDialog(
    contact: MsmContact,
    setIntentTimestamp: () -> Unit,
    viewModel: ContactDetailsViewModel
) {
    val scope = rememberCoroutineScope()
    // Holds the composable currently drawn as the snackbar, with null meaning none is shown; it is
    // split into value and setter so setSnackbar can replace or clear it.
    val (snackbarVisibleState, setSnackBarState) = remember { mutableStateOf<(@Composable () -> Unit)?>(null) }

    val loginResultState = viewModel.loginResult.collectAsState()
    // Recomputed from the collected login result, so the circle row appears or disappears when the
    // configuration flag changes.
    val canEditPersonalCircle by derivedStateOf {
        loginResultState.value.data.configuration.allowUserEditPersonalCircle
    }
    // Membership is read on each recomposition of the dialog, and the same value is handed to both
    // the row display and the toggle action.
    val inPersonalCircle = viewModel.inPersonalCircle(contact.contactId)

    // The view model's own dialog state is drawn before and outside the details content.
    viewModel.dialogState.DialogDisplay()

    MsmGenericDialogContent() {

        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(modifier = Modifier.padding(8.dp)) {
                // The contact name's first character is passed as the letter shown when no picture
                // is displayed.
                ContactPhotoOrLetter(
                    firstLetter = contact.name[0],
                    size = 150.dp,
                    setImage = SetContactImage(viewModel, contact),
                    contactId = contact.contactId,
                    pictureVersion = contact.pictureVersion
                )
                // Availability is the inverse of disableNotifications, which also controls whether
                // the away message is shown under the name.
                AvailableIndicator(
                    modifier = Modifier.align(Alignment.BottomEnd),
                    size = 30.dp,
                    available = !contact.disableNotifications
                )
            }
            Text(
                text = contact.name,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.h4
            )
            if (contact.disableNotifications) {
                Text(
                    text = contact.awayMessage,
                    fontStyle = FontStyle.Italic
                )
            }
            Spacer(modifier = Modifier.height(8.dp))

            // The launcher receives setIntentTimestamp and a snackbar factory tied to this
            // dialog's state setter and scope.
            val phoneLauncher =
                rememberPhoneCallLauncher(setIntentTimestamp, SnackbarForPhoneLauncher(setSnackBarState, scope))
            Divider()

            PhoneNumberRow(phoneNumber = contact.phoneNumber, phoneLauncher = phoneLauncher)
            // The circle row is hidden when IsCurrentUser, evaluated against the login result,
            // reports this contact as the logged-in user.
            val isCurrentUser by remember {
                derivedStateOf { IsCurrentUser(loginResultState, contact)() }
            }
            if (canEditPersonalCircle && !isCurrentUser) {
                Divider()
                PersonalCircleRow(
                    inPersonalCircle = inPersonalCircle,
                    toggleInPersonalCircle = ToggleCircleAction(viewModel, inPersonalCircle, contact))
            }
        }
        // Composed last inside the dialog content, after the scrolling column.
        snackbarVisibleState?.let { it() }
    }
}

@Composable
private fun MySnackbar(message: String, label: String, action: () -> Unit) {
    // Starts at 0 and is only known after the snackbar has been laid out once.
    var snackbarHeight by remember { mutableStateOf(0) }

    // The popup is offset downward by its own measured height: on the first frame the offset is 0,
    // then, if layout reports a height of 56 px, the next frame uses IntOffset(0, 56).
    Popup(
        alignment = Alignment.BottomCenter,
        offset = IntOffset(0, snackbarHeight)
    ) {
        val modifier = Modifier.onGloballyPositioned { snackbarHeight = it.size.height }
        Snackbar(
            modifier = modifier.padding(horizontal = 8.dp, vertical = 8.dp),
            action = { SnackbarAction(label, action)() }) { SnackbarMessage(message)() }
    }

}

/**
 * Shared by every caller of setSnackbar in this file and holds the pending hide of the most recent
 * snackbar.
 */
private var snackbarHideJob: Job? = null

// Shows the snackbar and hides it again after four seconds.
internal fun setSnackbar(
    setSnackBarState: ((@Composable () -> Unit)?) -> Unit,
    scope: CoroutineScope,
    values: SnackbarValues
) {
    // New content replaces whatever snackbar is currently shown.
    setSnackBarState { MySnackbar(values.message, values.actionLabel, values.action) }
    // Without this cancel an older hide would clear the new snackbar early: show A at 0 s and B at
    // 3 s, and A's job would remove B at 4 s instead of B staying until 7 s.
    snackbarHideJob?.cancel()
    snackbarHideJob = scope.launch {
        delay(4000)
        setSnackBarState(null)
    }
}

@Composable
fun PhoneNumberRow(phoneNumber: String, phoneLauncher: PhoneCallLauncher) {
    // Header row with icon and title above the numbers card.
    Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Phone, contentDescription = "Make phone call")
        Spacer(Modifier.width(8.dp))
        Text(text = "Phone number", style = MaterialTheme.typography.h5)
    }
    // A single number is passed through the vararg, so the card holds one entry.
    PhoneNumbersCard(phoneLauncher, phoneNumber)
}

@Composable
fun PhoneNumbersCard(phoneLauncher: PhoneCallLauncher, vararg phoneNumbers: String) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .padding(8.dp)
            .background(
                MaterialTheme.colors.lightGraySurface,
                RoundedCornerShape(8.dp)
            )
    ) {
        // With zero numbers the rounded background column is drawn empty.
        val numberOfPhoneNumbers = phoneNumbers.count()
        if (numberOfPhoneNumbers > 0) {
            phoneNumbers.forEachIndexed { index, phoneNumber ->
                val contentAlpha = if (phoneNumber.isNotEmpty()) ContentAlpha.high else ContentAlpha.disabled
                CompositionLocalProvider(LocalContentAlpha provides contentAlpha) {
                    Text(
                        text = if (phoneNumber.isEmpty()) "None" else phoneNumber,
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (phoneNumber.isNotEmpty()) Modifier.clickable {
                                    // The current context is captured during composition and
                                    // passed to the action when the row is tapped.
                                    PhoneCallAction(phoneLauncher, phoneNumber, context)()
                                } else Modifier
                            )
                            .padding(8.dp),
                        style = MaterialTheme.typography.subtitle1.copy(
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
                // Dividers go only between entries: with three numbers they follow index 0 and
                // index 1 but not index 2.
                if (index != numberOfPhoneNumbers - 1) {
                    Divider()
                }
            }
        }
    }
}

@Composable
fun PersonalCircleRow(inPersonalCircle: Boolean, toggleInPersonalCircle: () -> Unit) {
    // The whole row handles the tap, while the switch below has a null onCheckedChange, so it only
    // shows the state and the row receives the touch.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = toggleInPersonalCircle)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Filled.PersonAddAlt, contentDescription = "Personal circle")
        Spacer(Modifier.width(8.dp))
        Column {
            Text(text = "Personal circle", style = MaterialTheme.typography.h5)
            Text(
                text = if (inPersonalCircle) "Added" else "Not Added",
                style = MaterialTheme.typography.subtitle1
            )
        }
        // The weight takes the remaining width and wrapContentWidth(End) pushes the switch to the
        // row's right edge.
        Column(
            modifier = Modifier
                .weight(1f)
                .wrapContentWidth(Alignment.End), horizontalAlignment = Alignment.Start
        ) {
            Switch(
                checked = inPersonalCircle,
                onCheckedChange = null,
                colors = msmSwitchColors()
            )
        }
    }
}
