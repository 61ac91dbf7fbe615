package com.tallera.secure68.screens.contactDetails

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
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
import com.tallera.secure68.composables.AvailableIndicator
import com.tallera.secure68.composables.ContactPhotoOrLetter
import com.tallera.secure68.networking.responseClasses.MsmContact
import com.tallera.secure68.utils.launchers.PhoneCallLauncher
import com.tallera.secure68.utils.launchers.rememberPhoneCallLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Renders a scrollable details dialog for one contact. It shows the photo with an availability
 * dot, the name, the away message, phone numbers and a personal-circle switch. Visibility flags
 * come from the configuration in the view model's login result. A snackbar slot held here is
 * filled by setSnackbar through the phone launcher's presenter and drawn over the content.
 */
@Composable
fun ContactDetailsDialog(
    contact: MsmContact,
    setIntentTimestamp: () -> Unit,
    viewModel: ContactDetailsViewModel
){
    val coroutineScope = rememberCoroutineScope()
    // Holds the composable to show as a snackbar, or null for none; setSnackbar writes a
    // MySnackbar lambda here and later resets it to null.
    val (snackbarVisibleState, setSnackBarState) = remember { mutableStateOf<(@Composable () -> Unit)?>(null) }
    val loginResultState = viewModel.loginResult.collectAsState()
    // Read through the collected login result, so a new configuration recomposes the dialog and
    // can show or hide the personal-circle row.
    val canEditPersonalCircle by derivedStateOf {
        loginResultState.value.data.configuration.allowUserEditPersonalCircle
    }
    // Queried on every recomposition rather than remembered, so the row label and switch reflect
    // whatever the view model reports at that moment.
    val inPersonalCircle = viewModel.inPersonalCircle(contact.contactId)
    val hideContactPhone by derivedStateOf {
        loginResultState.value.data.configuration.hideContactPhone
    }

    viewModel.dialogState.DialogDisplay()
    MsmGenericDialogContent {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .padding(8.dp)
            ) {
                // Indexing the first character requires a non-empty contact name; an empty name
                // would throw here.
                ContactPhotoOrLetter(
                    firstLetter = contact.name[0],
                    size = 150.dp,
                    setImage = SetImageRequest(viewModel, contact),
                    contactId = contact.contactId,
                    pictureVersion = contact.pictureVersion
                )
                // Availability is the inverse of disableNotifications, the same flag that decides
                // below whether the away message is shown.
                AvailableIndicator(
                    modifier = Modifier.align(Alignment.BottomEnd),
                    size = 30.dp,
                    available = !contact.disableNotifications,
                )
            }

            Text(text = contact.name, style = MaterialTheme.typography.h4, textAlign = TextAlign.Center)
            if(contact.disableNotifications){
                Text(
                    text = contact.awayMessage,
                    fontStyle = FontStyle.Italic
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            // One launcher is shared by the main number and the device numbers; its presenter
            // routes any messages into this dialog's snackbar slot using the remembered coroutine
            // scope.
            val phoneLauncher =
                rememberPhoneCallLauncher(
                    setIntentTimestamp,
                    SnackbarPresenter(setSnackBarState, coroutineScope),
                    viewModel.loginResult
                )
            if(!hideContactPhone){
                Divider()
                PhoneNumberRow(
                    contact.phoneNumber,
                    phoneLauncher
                )
            }
            // A null list omits the whole section, while an empty list still draws the header
            // above an empty card.
            contact.devicePhoneNumbers?.let {
                Divider()
                DevicePhoneNumbers(
                    it,
                    phoneLauncher
                )
            }
            // Wrapped in remember so the derived state object survives recompositions; it is
            // recomputed when the login result state it reads changes.
            val isCurrentUser by remember() {
                derivedStateOf {
                    IsCurrentUserCheck(loginResultState, contact)()
                }
            }

            // The row appears only when the configuration allows editing and the contact is not
            // the signed-in user, so a user cannot toggle themselves.
            if(canEditPersonalCircle && !isCurrentUser){
                Divider()
                PersonalCircleRow(
                    inPersonalCircle,
                ) {
                    // A fresh action is built on each click from the current membership value and
                    // invoked immediately.
                    ToggleInPersonalCircleAction(
                        viewModel,
                        inPersonalCircle,
                        contact
                    )()
                }
            }
        }
        // Placed after the column, inside the dialog content, so the snackbar composes last and
        // only while the slot is non-null.
        snackbarVisibleState?.invoke()
    }
}

/**
 * Lays out a clickable row with an icon, a label, an Added/Not Added status and a trailing switch.
 * The switch has no change handler, so it only mirrors inPersonalCircle, and every toggle goes
 * through the row's click callback.
 */
@Composable
fun PersonalCircleRow(inPersonalCircle: Boolean, toggleInPersonalCircle: () -> Unit){
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                toggleInPersonalCircle()
            }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(Icons.Filled.PersonAddAlt, contentDescription = "Personal circle")
        Spacer(modifier = Modifier.width(8.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = "Personal circle", style = MaterialTheme.typography.h5)
            Text(text = if (inPersonalCircle) "Added" else "Not Added", style = MaterialTheme.typography.subtitle1)
        }
        // A weight of 1 takes the remaining width, and wrapContentWidth(End) pushes the switch to
        // the right edge of that space.
        Column(
            modifier = Modifier
                .weight(1f)
                .wrapContentWidth(Alignment.End),
            horizontalAlignment = Alignment.Start) {
            Switch(
                checked = inPersonalCircle,
                colors= msmSwitchColors(),
                onCheckedChange = null,
            )
        }
    }
}

/**
 * Draws a header row for the contact's main number, then that single number in a card below it,
 * outside the row.
 */
@Composable
fun PhoneNumberRow(
    phoneNumber: String,
    phoneLauncher: PhoneCallLauncher
){
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(Icons.Filled.Phone, contentDescription = "Make phone call")
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = "Phone number", style = MaterialTheme.typography.h5)
    }
    PhoneNumbersCard(phoneLauncher, phoneNumber)
}

/**
 * Draws a header for the device numbers and lists them all in one card.
 */
@Composable
fun DevicePhoneNumbers(
    devicePhoneNumbers: List<String>,
    phoneLauncher: PhoneCallLauncher
){
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(Icons.Filled.Phone, contentDescription = "Make phone call")
        Spacer(modifier = Modifier.width(8.dp))
        // The plural suffix is added only when there are more than one; for example, 2 numbers
        // give "Device phone numbers", while 1 or 0 give "Device phone number".
        Text(text = "Device phone number${if(devicePhoneNumbers.size > 1) "s" else ""}", style = MaterialTheme.typography.h5)
    }
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
        // The list is copied to an array and spread into the vararg parameter.
        PhoneNumbersCard(phoneLauncher, *devicePhoneNumbers.toTypedArray())
    }
}

/**
 * Lists each number as a bold text line with dividers between entries. A non-empty number starts a
 * call through the launcher when tapped. An empty string is shown as "None" at disabled alpha and
 * has no click handler.
 */
@Composable
fun PhoneNumbersCard(phoneLauncher: PhoneCallLauncher, vararg phoneNumbers: String) {
    // The context is read during composition because the click lambda below runs outside
    // composition and cannot read LocalContext itself.
    val context = LocalContext.current;
    Column(
        modifier = Modifier
            .padding(8.dp)
            .background(
                MaterialTheme.colors.lightGraySurface,
                shape = RoundedCornerShape(8.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With no numbers, the padded grey background is still composed but has no rows.
        if (phoneNumbers.isNotEmpty()) {
            phoneNumbers.forEachIndexed { index, s ->
                CompositionLocalProvider(
                    LocalContentAlpha provides if(s.isEmpty()) ContentAlpha.disabled else ContentAlpha.high
                ){
                    Text(
                        text = s.ifEmpty { "None" },
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (s.isNotEmpty())
                                    Modifier.clickable {
                                        StartPhoneCallAction(phoneLauncher, s, context)()
                                    }
                                else
                                    Modifier
                            )
                            .padding(8.dp),
                        style = MaterialTheme.typography.subtitle1.copy(
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        ),
                    )
                }
                // Dividers go only between entries; for example, with 3 numbers they follow
                // indexes 0 and 1 but not 2.
                if(index != phoneNumbers.lastIndex){
                    Divider()
                }
            }
        }
    }
}

/**
 * Shows a snackbar in a popup aligned to the bottom centre, with one action button that runs the
 * given function.
 */
@Composable
private fun MySnackbar(message: String, label: String ,function: () -> Unit){
    // Starts at 0 and is updated from each layout pass, so the first frame uses no offset and
    // later frames shift the popup vertically by the measured snackbar height.
    var snackbarHeight by remember {
        mutableStateOf(0)
    }
    Popup(
        alignment = Alignment.BottomCenter,
        offset = IntOffset(0, snackbarHeight)
    ) {
        Snackbar(
            modifier = Modifier
                .onGloballyPositioned { coordinates ->
                    snackbarHeight = coordinates.size.height
                }
                .padding(horizontal = 8.dp, vertical = 8.dp),
            action = {
                TextButton(
                    onClick = function,
                ) {
                    Text(label)
                }
            }
        ) { Text(message) }
    }
}

/**
 * Top-level and shared by every call to setSnackbar, so a new snackbar cancels the pending hide of
 * whichever one was shown before, even across dialogs.
 */
private var snackbarHideJob: Job? = null

/**
 * Replaces the current snackbar content with one built from values and restarts the hide timer, so
 * only the most recent snackbar stays visible.
 */
internal fun setSnackbar(
    setSnackBarState: ((@Composable () -> Unit)?) -> Unit,
    scope: CoroutineScope,
    values: SnackbarValues,
){
    // The lambda captures values at call time, so later changes to the caller's state do not alter
    // the message or action already shown.
    setSnackBarState{
        MySnackbar(
            message = values.message,
            label = values.actionLabel,
            function =  values.action
        )
    }
    // Hide the snackbar again after four seconds
    snackbarHideJob?.cancel()
    // Runs in the caller's scope; if that scope is cancelled before the delay ends, the state is
    // not reset to null by this job.
    snackbarHideJob = scope.launch {
        delay(4000)
        setSnackBarState(null)
    }
}
