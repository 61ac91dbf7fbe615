/*
 * Builds the settings screen in Jetpack Compose: a header with the contact photo and a menu for
 * changing it, followed by a scrolling list of setting rows driven by the login result the view
 * model exposes. SettingsScreen collects viewModel.loginResult once and passes the State object
 * down, so the header and rows read its current value when they compose. One SnackbarState is
 * shared by the header and every row. Choosing a photo from the camera or from files turns it into
 * a bitmap held in header state, which opens a save dialog, and saving or cancelling clears it
 * again. Rows whose configuration flag is off are drawn grey and show a permission snackbar
 * instead of running their action.
 */
package com.tallera.secure67.screens.settings

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.ColorLens
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Password
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.ScreenLockPortrait
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import com.tallera.common.composables.AlertDialogButtonRow
import com.tallera.common.composables.MsmGenericDialog
import com.tallera.common.composables.SnackbarState
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.capitalizeFirstLetters
import com.tallera.common.utils.getMinutesPart
import com.tallera.common.utils.getSecondsPart
import com.tallera.common.utils.hasBiometricHardware
import com.tallera.common.utils.hasStrongBiometricEnrolled
import com.tallera.secure67.R
import com.tallera.secure67.composables.ContactPhotoOrLetter
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.screens.settings.dialogs.BiometricAuthRow
import com.tallera.secure67.screens.settings.rows.LightDarkRow
import com.tallera.secure67.utils.launchers.CameraLauncher
import com.tallera.secure67.utils.launchers.FileLauncher
import com.tallera.secure67.utils.launchers.rememberCameraLauncher
import com.tallera.secure67.utils.launchers.rememberFileLauncher
import java.io.File
import java.time.Duration

@Suppress("NewApi")
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    setIntentTimestamp: () -> Unit,
    actions: SettingsActions
)
{
    // collectAsState turns the view model's loginResult into Compose state. The State object
    // itself, not its value, goes to the children, so the reads of .value happen inside
    // SettingsHeader and SettingsRows.
    val loginResultState: State<LoginResult> = viewModel.loginResult.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    // remember keeps a single SnackbarState, bound to this composition's coroutine scope, across
    // recompositions. Building a new one on each pass would give the Scaffold a different host
    // state every time.
    val snackbarState = remember {
        SnackbarState(coroutineScope)
    }

    // The Scaffold is built on the same snackbarHostState the SnackbarState owns, so messages sent
    // through snackbarState appear in this scaffold.
    Scaffold(
        scaffoldState = rememberScaffoldState(
            snackbarHostState = snackbarState.snackbarHostState
        )
    ) {
        // padding(it) applies the content padding the Scaffold supplies, and verticalScroll lets
        // the header and rows scroll when together they are taller than the screen.
        Column(
            modifier = Modifier
                .padding(it)
                .verticalScroll(rememberScrollState())
                .fillMaxWidth()
        )
        {
            //==================== HEADER ROW =====================//
            val contactPictureSettings = remember { viewModel.ContactPictureSettings() }
            // The header gets the whole SnackbarState, while the rows below get only a lambda that
            // shows a dismissible snackbar with the given text.
            SettingsHeader(
                setIntentTimestamp,
                contactPictureSettings,
                snackbarState,
                loginResultState
            )

            //==================== EXPANDED ROWS =====================//
            SettingsRows(
                loginResultState,
                viewModel,
                actions,
                { message -> snackbarState.setDismissibleSnackbar(message) },
                setIntentTimestamp
            )
        }
    }
}

/**
 * Shows the photo or initial letter, the "Settings" title and, if the configuration allows it, the
 * photo menu. It also owns the state that connects that menu to the save-photo dialog.
 */
@Composable
fun SettingsHeader(
    setIntentTimestamp: () -> Unit,
    contactPictureSettings: SettingsViewModel.ContactPictureSettings,
    snackbarState: SnackbarState,
    loginResultState: State<LoginResult>
)
{
    // An empty display name gives a blank letter. The first character is the fallback letter when
    // there is no photo.
    val initial = loginResultState.value.data.value.name.firstOrNull() ?: ' '
    // These values are read from loginResultState on every composition, so a new login result
    // redraws the header with current data.
    val allowUserEditPicture = loginResultState.value.data.configuration.allowUserEditPicture
    val contactId = loginResultState.value.data.value.contactId
    val pictureVersion = loginResultState.value.data.value.pictureVersion
    val hasPicture = loginResultState.value.data.value.hasPicture
    // The menu's visibility is held here rather than inside ContactPhotoDropdown, so the thumbnail
    // callbacks and the save step below can close it.
    val changePictureDropdownVisible = remember { mutableStateOf(false) }
    val dialogState = remember { MsmDialogState() }
    // DialogDisplay is called on every composition, so any dialog placed into dialogState is drawn
    // from here. That includes the delete confirmation that ContactPhotoDropdown sets up.
    dialogState.DialogDisplay()

    val context: Context = LocalContext.current
    // thumbnailState also decides whether the save dialog shows: a non-null bitmap opens
    // SetContactThumbnailDialog, and null removes it.
    val thumbnailState = remember { mutableStateOf<Bitmap?>(null) }
    val thumbnail = thumbnailState.value
    // Copying the state into the local thumbnail lets Kotlin smart-cast it to non-null. It also
    // fixes which bitmap the save lambda below hands to saveNewContactPhoto.
    if (thumbnail != null)
    {
        // The setter passed here lets the dialog's dismiss and Cancel actions write null, which
        // removes the dialog on the next composition.
        SetContactThumbnailDialog(
            thumbnail,
            { thumbnailState.value = it },
            {
                // The menu is closed and the thumbnail cleared only inside the completion
                // callback, so the dialog stays on screen until saveNewContactPhoto invokes it.
                contactPictureSettings.saveNewContactPhoto(thumbnail) {
                    changePictureDropdownVisible.value = false
                    thumbnailState.value = null
                }
            }
        )
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.LightGray)
    )
    {
        Spacer(Modifier.height(8.dp))
        ContactPhotoOrLetter(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            firstLetter = initial,
            size = 100.dp,
            setImage = contactPictureSettings::setImage,
            contactId = contactId,
            pictureVersion = pictureVersion
        )
        Row(
            verticalAlignment = Alignment.CenterVertically
        )
        {
            Text(
                text = "Settings",
                modifier = Modifier.padding(start = 8.dp, top = 0.dp, end = 0.dp, bottom = 8.dp),
                color = Color.Black,
                fontSize = 30.sp,
                fontWeight = FontWeight.ExtraBold
            )

            // The menu is composed only when allowUserEditPicture is true; otherwise the header
            // offers no way to change the photo.
            if (allowUserEditPicture)
            {
                ContactPhotoDropdown(
                    changePictureDropdownVisible.value,
                    { changePictureDropdownVisible.value = it },
                    snackbarState,
                    dialogState,
                    hasPicture,
                    setIntentTimestamp,
                    { uri ->
                        changePictureDropdownVisible.value = false
                        // Files come back as a Uri, and converting one to a thumbnail needs the
                        // Context. A non-null result opens the save dialog.
                        thumbnailState.value = contactPictureSettings.getThumbnail(context, uri)
                    },
                    { file ->
                        changePictureDropdownVisible.value = false
                        // Camera results come back as a File and are converted without a Context.
                        // The resulting bitmap opens the same save dialog.
                        thumbnailState.value = contactPictureSettings.getThumbnail(file)
                    },
                    contactPictureSettings::deleteContactPicture
                )
            }
        }
    }
}

/**
 * Shows the pending bitmap cropped into a 250 dp circle with Cancel and Save buttons. Dismissing
 * the dialog or pressing Cancel sends null through setThumbnailState, which is what closes it.
 * Save only calls saveNewContactPhoto and clears nothing itself, so the caller decides when the
 * dialog goes away.
 */
@Composable
fun SetContactThumbnailDialog(
    thumbnail: Bitmap,
    setThumbnailState: (newValue: Bitmap?) -> Unit,
    saveNewContactPhoto: () -> Unit
)
{
    val displayText = "Save photo?"

    MsmGenericDialog(
        onDismissRequest = { setThumbnailState(null) },
        title = displayText,
        content = {
            Image(
                thumbnail.asImageBitmap(),
                contentDescription = "image thumbnail",
                modifier = Modifier.size(250.dp)
                    .align(Alignment.CenterHorizontally)
                    .border(8.dp, Color.Gray, CircleShape)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.height(8.dp))

            val cancel = DialogButton("Cancel", onClick = { setThumbnailState(null) })
            val save = DialogButton("Save", onClick = { saveNewContactPhoto() })
            AlertDialogButtonRow(
                negativeButton = cancel,
                positiveButton = save
            )
        }
    )
}

/**
 * The RowScope receiver is required for weight(1f) below. The function sets up the file and camera
 * launchers and a three-item menu: camera, files, and delete.
 */
@Composable
fun RowScope.ContactPhotoDropdown(
    changePictureDropdownVisible: Boolean,
    setChangePictureDropdownVisible: (newValue: Boolean) -> Unit,
    snackbarState: SnackbarState,
    dialogState: MsmDialogState,
    hasPicture: Boolean,
    setIntentTimestamp: () -> Unit,
    setThumbnailFile: (file: Uri) -> Unit,
    setThumbnailCamera: (file: File) -> Unit,
    deleteContactPhoto: (nextStep: () -> Unit) -> Unit
)
{
    val context = LocalContext.current

    val mimeTypes = arrayOf("image/*")
    // A null Uri, as when the picker returns nothing, is ignored, and the menu keeps its current
    // visibility.
    val fileLauncher: FileLauncher = rememberFileLauncher(setIntentTimestamp, mimeTypes) { uri ->
        if (uri != null)
        {
            setChangePictureDropdownVisible(false)
            setThumbnailFile(uri)
        }
    }
    // The camera launcher gets the snackbar setter as well as setIntentTimestamp, so it can report
    // its own messages on this screen's snackbar. A null file is ignored in the same way as a null
    // Uri.
    val cameraLauncher: CameraLauncher =
        rememberCameraLauncher(setIntentTimestamp, snackbarState::setSnackbarValues) { file ->
            if (file != null)
            {
                setChangePictureDropdownVisible(false)
                setThumbnailCamera(file)
            }
        }

    // weight(1f) makes the Box take the row width left after the title, and
    // wrapContentWidth(Alignment.End) pushes the menu button to the right edge.
    Box(
        modifier = Modifier
            .wrapContentWidth(Alignment.End)
            .weight(1f)
    )
    {
        IconButton(
            onClick = { setChangePictureDropdownVisible(true) },
            content = {
                Icon(
                    Icons.Default.MoreVert,
                    "contact photo options",
                    tint = Color.Black
                )
            }
        )
        // Visibility comes entirely from the caller's flag. Any dismissal sets it to false, and
        // PopupProperties(focusable = false) keeps the menu popup from taking focus.
        DropdownMenu(
            expanded = changePictureDropdownVisible,
            onDismissRequest = { setChangePictureDropdownVisible(false) },
            modifier = Modifier.width(220.dp),
            properties = PopupProperties(
                focusable = false
            )
        )
        {
            // LaunchCameraAction runs during composition, and the value it returns is the click
            // handler. The same applies to the file and delete items below.
            DropdownMenuItem(
                onClick = LaunchCameraAction(cameraLauncher, context),
                content = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    )
                    {
                        Icon(
                            Icons.Default.CameraAlt,
                            "camera"
                        )
                        Spacer(Modifier.width(16.dp))
                        Text(
                            "Camera"
                        )
                    }
                }
            )
            Divider()
            DropdownMenuItem(
                onClick = LaunchFileGrabberAction(fileLauncher),
                content = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Default.Download,
                            "from file"
                        )
                        Spacer(Modifier.width(16.dp))
                        Text(
                            "From Files"
                        )
                    }
                }
            )
            Divider()
            // Delete can be chosen only while the contact has a picture. Its action receives
            // dialogState, so the confirmation is drawn by the header's DialogDisplay, and it also
            // receives the setter to close the menu.
            DropdownMenuItem(
                onClick = ConfirmDeletePhotoAction(dialogState, deleteContactPhoto, setChangePictureDropdownVisible),
                enabled = hasPicture,
                content = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Default.Delete,
                            "from file"
                        )
                        Spacer(Modifier.width(16.dp))
                        Text(
                            "Delete"
                        )
                    }
                }
            )
        }
    }
}

/**
 * Lists the editable profile fields, security options, theme and quick phrases in a fixed order.
 * Each editable row's enabled flag comes from a configuration flag in the login result.
 */
@Suppress("NewApi")
@Composable
fun SettingsRows(
    loginResult: State<LoginResult>,
    viewModel: SettingsViewModel,
    actions: SettingsActions,
    setSnackbar: (text: String) -> Unit,
    setIntentTimestamp: () -> Unit
)
{
    // DISPLAY NAME
    val displayNameString = stringResource(R.string.display_name_lowercase)
    // The lowercase resource string is kept for the permission snackbar, and the capitalised copy
    // becomes the row title. The phone, email and interval rows follow the same pattern.
    val displayName = displayNameString.capitalizeFirstLetters()
    val nameStringValue: String = loginResult.value.data.value.name
    val allowUserEditDisplayName = loginResult.value.data.configuration.allowUserEditDisplayName
    SettingsRow(
        icon = Icons.Default.Face,
        title = displayName,
        description = nameStringValue,
        enabled = allowUserEditDisplayName,
        showSnackbar = { setSnackbarBadPermission(setSnackbar, displayNameString) },
        clickAction = actions.openDisplayName
    )
    Divider()

    // PHONE
    val phoneNumberString: String = stringResource(R.string.phone_number_lowercase)
    val phoneNumber = phoneNumberString.capitalizeFirstLetters()
    // When the stored phone number is empty, the row shows a prompt string instead. stringResource
    // may be called inside ifEmpty because ifEmpty is inline, so the call stays within this
    // composable.
    val phoneNumberStringValue: String =
        loginResult.value.data.value.phoneNumber.ifEmpty { stringResource(R.string.edit_phone_number) }
    val allowUserEditPhoneNumber = loginResult.value.data.configuration.allowUserEditPhoneNumber
    SettingsRow(
        icon = Icons.Default.Phone,
        title = phoneNumber,
        description = phoneNumberStringValue,
        enabled = allowUserEditPhoneNumber,
        showSnackbar = { setSnackbarBadPermission(setSnackbar, phoneNumberString) },
        clickAction = actions.openPhoneNumber
    )
    Divider()

    // EMAIL
    val emailString: String = stringResource(R.string.email_lowercase)
    val email = emailString.capitalizeFirstLetters()
    val emailStringValue: String =
        loginResult.value.data.value.email.ifEmpty { stringResource(R.string.edit_email_address) }
    val allowUserEditEmail = loginResult.value.data.configuration.allowUserEditEmail
    SettingsRow(
        icon = Icons.Default.Email,
        title = email,
        description = emailStringValue,
        enabled = allowUserEditEmail,
        showSnackbar = { setSnackbarBadPermission(setSnackbar, emailString) },
        clickAction = actions.openEmail
    )
    Divider()

    // NOTIFICATION INTERVAL
    val notificationIntervalString: String = stringResource(R.string.notification_interval_lowercase)
    // intervalSeconds is widened to Long for Duration.ofSeconds. The format below pads each part
    // to at least two digits; for example, parts 2 and 5 give "02:05".
    val notificationIntervalDuration = Duration.ofSeconds(loginResult.value.data.value.intervalSeconds.toLong())
    val notification = notificationIntervalString.capitalizeFirstLetters()
    val notificationStringValue: String =
        "%02d:%02d".format(notificationIntervalDuration.getMinutesPart(), notificationIntervalDuration.getSecondsPart())
    val allowUserEditInterval = loginResult.value.data.configuration.allowUserEditInterval
    SettingsRow(
        icon = Icons.Default.Timer,
        title = notification,
        description = notificationStringValue,
        enabled = allowUserEditInterval,
        showSnackbar = { setSnackbarBadPermission(setSnackbar, notificationIntervalString) },
        clickAction = actions.openNotificationInterval
    )
    Divider()

    // PASSWORD
    SettingsRow(
        icon = Icons.Default.Password,
        title = stringResource(R.string.password_uppercase),
        description = stringResource(R.string.edit_password_description),
        enabled = true,
        showSnackbar = {},
        clickAction = actions.openPassword
    )
    Divider()

    // PASSCODE
    SettingsRow(
        icon = Icons.Default.ScreenLockPortrait,
        title = stringResource(R.string.passcode_uppercase),
        description = stringResource(R.string.edit_passcode_description),
        enabled = true,
        showSnackbar = {},
        clickAction = actions::openPasscode
    )
    // The password and passcode rows above are always enabled, so their empty showSnackbar lambdas
    // are never reached. Passcode is passed as a method reference, actions::openPasscode, while
    // the other rows pass function-typed properties.
    Divider()

    // ENABLE BIOMETRIC
    val context = LocalContext.current
    // remember runs the biometric check once while this composable stays in the composition. It is
    // true if a strong biometric is enrolled or if biometric hardware is present.
    val hasBiometrics = remember { hasStrongBiometricEnrolled(context) || hasBiometricHardware(context) }
    // The biometric row is shown only on devices not configured as shared and with biometrics
    // available. Its divider sits inside the same if, so hiding the row leaves no extra divider.
    if (!DataAccess.Config().isSharedDevice && hasBiometrics) {
        BiometricAuthRow(
            loginResult = loginResult,
            openPasscode = actions::openPasscode,
            setIntentTimestamp = setIntentTimestamp
        )
        Divider()
    }

    // THEME
    SettingsRow(
        icon = Icons.Default.ColorLens,
        title = stringResource(R.string.theme_color),
        description = stringResource(R.string.theme_color_description),
        enabled = true,
        showSnackbar = {},
        clickAction = actions.openTheme
    )
    // LightDarkRow is followed by no divider of its own, so the quick-phrases block puts its
    // divider before its row. That way the list never ends on a divider.
    Divider()

    // LIGHT/DARK MODE
    LightDarkRow(
        lightDarkState = viewModel.lightDark,
        updateLightDark = viewModel::updateLightDark
    )

    // QUICK PHRASES
    if (loginResult.value.data.configuration.allowContactQuickPhraseEdit)
    {
        Divider()
        SettingsRow(
            icon = Icons.Default.Message,
            title = stringResource(R.string.quick_phrases),
            description = stringResource(R.string.quick_phrases_description),
            enabled = true,
            showSnackbar = {},
            clickAction = actions.openQuickPhrases
        )
    }
}

/**
 * Builds the permission message from the lowercase field name; for example, "email" becomes "You
 * do not have permission to edit your email".
 */
private fun setSnackbarBadPermission(
    setSnackbar: (text:String) -> Unit,
    lowercaseName: String
)
{
    setSnackbar("You do not have permission to edit your $lowercaseName")
}

@Suppress("NewApi")
@Composable
fun SettingsRow(
    icon: ImageVector,
    title: String,
    description: String,
    enabled: Boolean,
    showSnackbar: () -> Unit,
    clickAction: () -> Unit
)
{
    // The row stays clickable even when disabled, so a tap on a locked field shows the snackbar
    // instead of doing nothing.
    Row(modifier = Modifier
        .clickable {
            if (enabled) clickAction()
            else showSnackbar()
        }
        .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SettingsStartOfColumn(icon, title, enabled, description)
    }
}

@Suppress("NewApi")
@Composable
fun RowScope.SettingsStartOfColumn(
    icon: ImageVector,
    title: String,
    enabled: Boolean,
    description: String
)
{
    // The icon's content description is "Edit " followed by the title, and the icon is tinted with
    // the theme's primary colour whether or not the row is enabled.
    Icon(
        imageVector = icon,
        contentDescription = "Edit $title",
        modifier = Modifier.padding(8.dp),
        tint = MaterialTheme.colors.primary
    )
    // weight(1f) gives the text column all the row width left after the icon.
    Column(
        modifier = Modifier.weight(1f)
    ) {
        Spacer(Modifier.height(8.dp))
        // Disabled rows draw both the title and the description in grey; enabled rows use the
        // theme's onBackground colour.
        Text(
            text = title,
            color = if (enabled) MaterialTheme.colors.onBackground else Color.Gray,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = description,
            color = if (enabled) MaterialTheme.colors.onBackground else Color.Gray
        )
        Spacer(Modifier.height(8.dp))
    }
}
