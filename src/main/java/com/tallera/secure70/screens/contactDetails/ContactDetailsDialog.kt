/*
 * Renders a scrollable dialog for one contact: a photo with an availability badge, the name, an
 * optional away message, phone numbers and a personal-circle switch. Configuration flags are read
 * from the view model's collected login result. Both phone sections share one phone call launcher.
 * Its message callback goes through setSnackbar, which stores a composable in this dialog's
 * remembered state, draws it at the bottom of the content and clears it four seconds later using a
 * file-level job. PhoneNumberRow and DevicePhoneNumbers each add a heading and hand the numbers to
 * PhoneNumbersCard, which makes each non-empty number tappable.
 */
package com.tallera.secure70.screens.contactDetails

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
import androidx.compose.material.TextButton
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
import com.tallera.secure70.composables.AvailableIndicator
import com.tallera.secure70.composables.ContactPhotoOrLetter
import com.tallera.secure70.networking.resultClasses.ListContact
import com.tallera.secure70.utils.launchers.PhoneCallLauncher
import com.tallera.secure70.utils.launchers.rememberPhoneCallLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The view model supplies the photo controller for ContactPhotoOrLetter, the login result, the
 * dialog state shared with the phone launcher, and the personal-circle lookup and toggle.
 */
@Composable
fun ContactDetailsDialog(
    contact: ListContact,
    setIntentTimestamp: () -> Unit,
    viewModel: ContactDetailsViewModel,
) {

    val coroutineScope = rememberCoroutineScope()
    // Holds the snackbar composable currently shown, or null when none is shown; remember keeps it
    // across recompositions, and the destructured setter is what setSnackbar receives.
    val (snackbarVisibleState, setSnackBarState) = remember {
        mutableStateOf<(@Composable () -> Unit)?>(null)
    }

    val loginResultState = viewModel.loginResult.collectAsState()

    // Because the flag is read through the collected state, a new login result emission recomposes
    // the dialog with the updated flag.
    val canEditPersonalCircle by derivedStateOf {
        loginResultState.value.configuration.allowUserEditPersonalCircle
    }
    
    // Read during composition and captured by the toggle lambda, so the toggle call receives the
    // same membership value the switch is showing.
    val inPersonalCircle = viewModel.inPersonalCircle(contact.contactId)

    val hideContactPhone by derivedStateOf {
        loginResultState.value.configuration.hideContactPhone
    }

    // The same dialogState object is also handed to rememberPhoneCallLauncher below.
    viewModel.dialogState.DialogDisplay()
    MsmGenericDialogContent {

       Column(
           modifier = Modifier.verticalScroll(rememberScrollState())
               .fillMaxWidth(),
           horizontalAlignment = Alignment.CenterHorizontally
       ) {
            // The 30dp indicator sits over the bottom-end corner of the 150dp photo; it shows
            // available exactly when disableNotifications is false.
            Box(Modifier.padding(8.dp)){
                ContactPhotoOrLetter(
                    size = 150.dp, data = contact, contactImageController = viewModel
                )
                AvailableIndicator(
                    modifier = Modifier.align(Alignment.BottomEnd),
                    size = 30.dp,
                    available = !contact.disableNotifications
                )
            }

           Text(
               contact.name,
               textAlign = TextAlign.Center,
               style = MaterialTheme.typography.h4
           )

           // The away message appears only when notifications are disabled, the same case in which
           // the indicator shows unavailable.
           if (contact.disableNotifications) {
               Text(
                   contact.awayMessage,
                   fontStyle = FontStyle.Italic
               )
           }
           Spacer(Modifier.height(8.dp))

           // One launcher serves the main number and every device number; whatever SnackbarValues
           // it passes back are shown through this dialog's snackbar state and coroutine scope.
           val launcher = rememberPhoneCallLauncher(
               setIntentTimestamp,
               { setSnackbar(setSnackBarState, coroutineScope, it) },
               viewModel.loginResult,
               viewModel.dialogState
           )

           // hideContactPhone hides only the main number; the device numbers below are unaffected
           // by it.
           if (!hideContactPhone) {
               Divider()
               PhoneNumberRow(contact.phoneNumber, launcher)
           }

           // A null list skips the section entirely, while an empty list still draws the heading
           // and an empty card.
           contact.devicePhoneNumbers?.let {
               Divider()
               DevicePhoneNumbers(it, launcher)
           }

           // Re-evaluates whenever the collected login result changes, comparing the signed-in
           // contact with this contact.
           val isCurrentUser by remember {
               derivedStateOf { loginResultState.value.value.contactId == contact.contactId }
           }
           // The switch row is shown only when configuration allows editing and the contact is not
           // the signed-in user.
           if (canEditPersonalCircle && !isCurrentUser) {
               Divider()
               PersonalCircleRow(
                   inPersonalCircle = inPersonalCircle,
                   toggleInPersonalCircle = {
                       viewModel.toggleInPersonalCircle(inPersonalCircle, contact)
                   }
               )
           }
       }

       // Invoked after the column, so the stored snackbar composable is composed inside the dialog
       // content whenever the state is non-null.
       snackbarVisibleState?.let {
           it()
       }
   }
}

@Composable
private fun MySnackbar(
    message: String,
    label: String,
    action: () -> Unit
) {

    // Starts at 0, so the first frame shows the popup unshifted; once laid out, the measured
    // height, which includes the 8dp padding, say 64px, pushes it 64px further down on the next
    // composition.
    var snackbarHeight by remember { mutableStateOf(0) }
    // The popup is offset by the measured snackbar height
    Popup(
        alignment = Alignment.BottomCenter,
        offset = IntOffset(0, snackbarHeight)
    ) {
        Snackbar(
            modifier = Modifier
                .onGloballyPositioned {
                    // Writing this state triggers the recomposition that applies the new offset.
                    snackbarHeight = it.size.height
                }
                .padding(horizontal = 8.dp, vertical = 8.dp),
            content = { Text(message) },
            action = {
                TextButton(onClick = action) {
                    Text(label)
                }
            }
        )
    }
}

/**
 * A single file-level job shared by every setSnackbar call in the process, whatever dialog or
 * scope it came from.
 */
private var snackbarHideJob: Job? = null

/**
 * Each call replaces whatever snackbar is showing and starts a four-second timer, replacing any
 * earlier timer, that sets the state back to null.
 */
internal fun setSnackbar(setter: ((@Composable () -> Unit)?) -> Unit, scope: CoroutineScope, values: SnackbarValues) {
    setter {
        MySnackbar(
            message = values.message,
            label = values.actionLabel,
            action = values.action
        )
    }
    // Hide the snackbar again after four seconds
    snackbarHideJob?.cancel()
    // Cancelling first keeps an older timer from clearing a newer snackbar: if A is shown at 0s
    // and B at 3s, A's timer would otherwise remove B at 4s, after only one second.
    snackbarHideJob = scope.launch {
        delay(4000)
        // Resetting to null makes the dialog's snackbar let-block render nothing.
        setter(null)
    }

}

/**
 * The whole row is the click target; the switch has no change handler, so it only mirrors the
 * inPersonalCircle value the caller passes in.
 */
@Composable
fun PersonalCircleRow(
    inPersonalCircle : Boolean,
    toggleInPersonalCircle :() -> Unit
){
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                toggleInPersonalCircle()
            }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Filled.PersonAddAlt,
            contentDescription = "Personal circle"
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column {
            Text(
                "Personal circle",
                style = MaterialTheme.typography.h5
            )
            Text(
                if (inPersonalCircle) "Added" else "Not Added",
                style = MaterialTheme.typography.subtitle1
            )
        }
        // weight(1f) takes the remaining width, and wrapContentWidth(Alignment.End) pushes the
        // switch to the right edge.
        Column(
            modifier = Modifier.weight(
                1f
            ).wrapContentWidth(Alignment.End)
        ) {
            Switch(
                checked = inPersonalCircle,
                colors = msmSwitchColors(),
                onCheckedChange = null
            )
        }
    }
}

/**
 * Empty strings are shown as "None" at disabled alpha and get no click handler; non-empty numbers
 * are drawn at high alpha and start a call when tapped.
 */
@Composable
fun PhoneNumbersCard(
    phoneLauncher : PhoneCallLauncher,
    vararg phoneNumbers: String
){
    // Captured during composition because the click lambda runs outside composition and cannot
    // read LocalContext itself.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .padding(8.dp)
            .background(
                color = MaterialTheme.colors.lightGraySurface,
                shape = RoundedCornerShape(
                    8.dp
                )
            )
    ) {
        // With no numbers, the card draws only its padded, rounded background.
        if (phoneNumbers.isNotEmpty()){
            phoneNumbers.forEachIndexed { i, number ->
                val enabled = if (number.isEmpty()) ContentAlpha.disabled else ContentAlpha.high
                CompositionLocalProvider(LocalContentAlpha provides enabled) {

                    Text(
                        text = if (number.isEmpty()) "None" else number,
                        modifier = Modifier
                            .fillMaxWidth()
                            .let {
                                if (number.isNotEmpty())
                                    it.clickable {
                                        // The click passes the number and the current context to
                                        // the launcher's startPhoneCallSequence.
                                        phoneLauncher.startPhoneCallSequence(number, context)
                                    }
                                else it
                            }
                            .padding(8.dp),
                        style = MaterialTheme.typography.subtitle1
                            .copy(
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                    )
                }

                // Dividers go only between entries, so three numbers give two dividers.
                if (i != phoneNumbers.lastIndex) Divider()
            }
        }
    }
}

/**
 * A single number is passed as the vararg, so an empty main number appears as a disabled "None".
 */
@Composable
fun PhoneNumberRow(
    phoneNumber : String,
   phoneLauncher: PhoneCallLauncher
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(imageVector = Icons.Filled.Phone, contentDescription = "Make phone call")
        Spacer(modifier = Modifier.width(8.dp))

        Text(
            "Phone number",
            style = MaterialTheme.typography.h5
        )
    }
    PhoneNumbersCard(
        phoneLauncher,
        phoneNumber
    )
}


@Composable
fun DevicePhoneNumbers(
    devicePhoneNumbers: List<String>,
    phoneLauncher: PhoneCallLauncher
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(imageVector = Icons.Filled.Phone, contentDescription = "Make phone call")
        Spacer(modifier = Modifier.width(8.dp))
        // The heading becomes plural only for more than one number: 2 gives "Device phone
        // numbers", while 0 or 1 keeps the singular.
        Text(
            "Device phone number" + if (devicePhoneNumbers.size > 1) "s" else "",
            style = MaterialTheme.typography.h5
        )
    }
    Column(modifier = Modifier.fillMaxWidth()) {
        // The spread operator turns the list into the vararg array that PhoneNumbersCard expects.
        PhoneNumbersCard(
            phoneLauncher,
            *devicePhoneNumbers.toTypedArray()
        )
    }
}
