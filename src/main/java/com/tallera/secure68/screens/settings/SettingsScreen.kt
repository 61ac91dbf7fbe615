/*
 * Compose settings screen. SettingsScreen collects the view model's login result as state and
 * builds one snackbar state inside a Scaffold, then stacks a header and a list of rows in a
 * scrolling column. Both the header and the rows read the same State<LoginResult>. Configuration
 * flags inside it decide which rows and menu items appear and whether tapping a row runs its
 * action or shows a permission message. In the header, a photo chosen from the camera or a file
 * becomes a thumbnail held in local state, and a non-null thumbnail opens a save-confirmation
 * dialog. setIntentTimestamp is passed down to the launchers and the biometric row.
 */
package com.tallera.secure68.screens.settings

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ColorLens
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.Password
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.ScreenLockPortrait
import androidx.compose.material.icons.filled.Timer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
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
import com.tallera.secure68.screens.settings.dialogs.BiometricAuthRow
import com.tallera.common.composables.AlertDialogButtonRow
import com.tallera.common.composables.MsmGenericDialog
import com.tallera.common.composables.SnackbarState
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.AuthModes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.capitalizeFirstLetters
import com.tallera.common.utils.hasBiometricHardware
import com.tallera.common.utils.hasStrongBiometricEnrolled
import com.tallera.secure68.R
import com.tallera.secure68.composables.ContactPhotoOrLetter
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.screens.settings.rows.LightDarkRow
import com.tallera.secure68.utils.launchers.rememberCameraLauncher
import com.tallera.secure68.utils.launchers.rememberFileLauncher
import java.io.File
import java.time.Duration

@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    setIntentTimestamp: () -> Unit,
    actions: SettingsActions,
) {
    // Only the State object is passed down, and children read .value themselves, so any composable
    // reading it recomposes on each new emission.
    val loginResult = viewModel.loginResult.collectAsState()
    val scope = rememberCoroutineScope()
    // remember keeps one SnackbarState across recompositions, bound to the composition-scoped
    // coroutine scope created just above.
    val snackbarState = remember {
        SnackbarState(scope)
    }
    // The Scaffold uses the SnackbarState's own host, so messages raised by the header's launchers
    // and by the rows' permission checks appear here.
    Scaffold(
        scaffoldState = rememberScaffoldState(snackbarHostState = snackbarState.snackbarHostState),
    ) { paddingValues ->
        Column(
            Modifier
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .fillMaxWidth()

        ) {
            // ContactPictureSettings is built from the view model instance and kept for the life
            // of this composition. The header uses it to load, save and delete the photo.
            val contactPictureSettings = remember { viewModel.ContactPictureSettings() }
            SettingsHeader(setIntentTimestamp = setIntentTimestamp, contactPictureSettings = contactPictureSettings, snackbarState = snackbarState, loginResultState = loginResult)
            SettingsRows(
                loginResult = loginResult,
                viewModel = viewModel,
                actions = actions,
                setSnackbar = ShowSnackbarMessage(snackbarState),
                setIntentTimestamp = setIntentTimestamp,
            )
        }
    }
}

@Composable
fun SettingsHeader(
    setIntentTimestamp: () -> Unit,
    contactPictureSettings: SettingsViewModel.ContactPictureSettings,
    snackbarState: SnackbarState,
    loginResultState: State<LoginResult>,
) {
    // An empty display name gives a blank letter.
    val firstLetter = loginResultState.value.data.value.name.firstOrNull() ?: ' '
    // allowUserEditPicture hides the whole photo menu. allowContactAccessGallery only changes the
    // "Choose photo" item, which dims it and passes the flag to its action.
    val allowContactEditPicture =
        loginResultState.value.data.configuration.allowUserEditPicture
    val canAccessGallery =
        loginResultState.value.data.configuration.allowContactAccessGallery
    val contactId = loginResultState.value.data.value.contactId
    val pictureVersion = loginResultState.value.data.value.pictureVersion
    val hasPicture = loginResultState.value.data.value.hasPicture

    // The dropdown's visibility lives here rather than inside ContactPhotoDropdown, so the
    // thumbnail callbacks and the save completion below can also close it.
    var changePictureDropdownVisible by remember {
        mutableStateOf(false)
    }
    val dialogState = remember {
        MsmDialogState()
    }
    // This dialogState is also handed to the delete action in ContactPhotoDropdown, so whatever
    // that action places in it is drawn from here.
    dialogState.DialogDisplay()
    val context = LocalContext.current
    // A non-null thumbnail means the confirmation dialog is open. The file and camera callbacks
    // set it, and Cancel, dismissal or a completed save reset it to null.
    var thumbnail by remember {
        mutableStateOf<Bitmap?>(null)
    }
    // The dialog is only composed while a bitmap is held, and it receives that same bitmap.
    thumbnail?.let { bitmap ->
        SetContactThumbnailDialog(
            thumbnail = bitmap,
            setThumbnailState = { thumbnail = it },
            saveNewContactPhoto = {
                contactPictureSettings.saveNewContactPhoto(bitmap) {
                    // This completion lambda is passed to saveNewContactPhoto, so the dialog stays
                    // up until that method calls it or the user cancels.
                    thumbnail = null
                    changePictureDropdownVisible = false
                }
            },
        )
    }
    Column(Modifier.fillMaxWidth().background(Color.LightGray)) {
        Spacer(modifier = Modifier.height(8.dp))
        // The avatar is 100dp wide, centred, and falls back to firstLetter. It also receives
        // setImage, contactId and pictureVersion.
        ContactPhotoOrLetter(Modifier.align(Alignment.CenterHorizontally), firstLetter, 100.dp, contactPictureSettings::setImage, contactId, pictureVersion)
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = "Settings",
                color = Color.Black,
                fontSize = 30.sp,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
            )
            if (allowContactEditPicture) {
                // Both thumbnail callbacks close the dropdown before building the bitmap. The Uri
                // path needs the context to read the content, while the camera path reads a File.
                // Assigning the result opens the dialog unless getThumbnail returns null.
                ContactPhotoDropdown(
                    changePictureDropdownVisible = changePictureDropdownVisible,
                    setChangePictureDropdownVisible = { changePictureDropdownVisible = it },
                    snackbarState = snackbarState,
                    dialogState = dialogState,
                    canAccessGallery = canAccessGallery,
                    hasPicture = hasPicture,
                    setIntentTimestamp = setIntentTimestamp,
                    setThumbnailFile = { uri ->
                        changePictureDropdownVisible = false
                        thumbnail = contactPictureSettings.getThumbnail(context, uri)
                    },
                    setThumbnailCamera = { file ->
                        changePictureDropdownVisible = false
                        thumbnail = contactPictureSettings.getThumbnail(file)
                    },
                    deleteContactPhoto = contactPictureSettings::deleteContactPicture,
                )
            }
        }
    }
}

/**
 * Cancel and outside dismissal both clear the thumbnail through setThumbnailState(null). Save only
 * calls saveNewContactPhoto, so closing after a save depends on the completion lambda supplied by
 * the caller.
 */
@Composable
fun SetContactThumbnailDialog(thumbnail: Bitmap, setThumbnailState: (Bitmap?) -> Unit, saveNewContactPhoto: () -> Unit) {
    MsmGenericDialog(
        onDismissRequest = { setThumbnailState(null) },
        title = "Save photo?",
    ) {
        // ContentScale.Crop fills the 250dp square before the circle clip, so the round preview
        // shows no empty bands whatever the bitmap's aspect ratio.
        Image(
            bitmap = thumbnail.asImageBitmap(),
            contentDescription = "image thumbnail",
            modifier = Modifier
                .size(250.dp)
                .align(Alignment.CenterHorizontally)
                .border(8.dp, Color.Gray, CircleShape)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        Spacer(modifier = Modifier.height(8.dp))
        AlertDialogButtonRow(
            DialogButton(text = "Cancel", onClick = { setThumbnailState(null) }),
            DialogButton("Save", onClick = { saveNewContactPhoto() }),
        )
    }
}

/**
 * Declared on RowScope so it can take weight(1f) in the header row. Both launchers receive
 * setIntentTimestamp, and a cancelled pick or capture (a null result) changes nothing.
 */
@Composable
fun RowScope.ContactPhotoDropdown(
    changePictureDropdownVisible: Boolean,
    setChangePictureDropdownVisible: (Boolean) -> Unit,
    snackbarState: SnackbarState,
    dialogState: MsmDialogState,
    canAccessGallery: Boolean,
    hasPicture: Boolean,
    setIntentTimestamp: () -> Unit,
    setThumbnailFile: (Uri) -> Unit,
    setThumbnailCamera: (File) -> Unit,
    deleteContactPhoto: (() -> Unit) -> Unit,
) {
    val context = LocalContext.current
    val fileLauncher = rememberFileLauncher(setIntentTimestamp, arrayOf("image/*")) { uri ->
        uri?.let {
            setChangePictureDropdownVisible(false)
            setThumbnailFile(uri)
        }
    }
    // The middle callback forwards any non-null value to the snackbar. A null file is skipped,
    // like a null Uri in the file launcher.
    val cameraLauncher = rememberCameraLauncher(setIntentTimestamp, { it?.let(snackbarState::setSnackbarValues) }) { file ->
        file?.let {
            setChangePictureDropdownVisible(false)
            setThumbnailCamera(it)
        }
    }
    // weight(1f) claims the width left after the "Settings" title, and
    // wrapContentWidth(Alignment.End) pushes the "..." button to the row's right edge.
    Box(Modifier.wrapContentWidth(Alignment.End).weight(1f)) {
        IconButton(onClick = { setChangePictureDropdownVisible(true) }) {
            Text("...")
        }
        DropdownMenu(
            expanded = changePictureDropdownVisible,
            onDismissRequest = {
                setChangePictureDropdownVisible(false)
            },
            modifier =
                Modifier
                    .width(220.dp),
            properties = PopupProperties(),
        ) {
            // The onClick lambdas come from factory functions called on each recomposition,
            // closing over the current launcher and context.
            DropdownMenuItem(
                onClick = LaunchCameraAction(cameraLauncher, context),
                content = { Text("Take photo") },
            )
            Divider()
            // This item stays enabled without gallery access and is only drawn at half alpha.
            // canAccessGallery is passed into its action, which receives the click either way.
            DropdownMenuItem(
                onClick = PickFromGalleryAction(canAccessGallery, fileLauncher, snackbarState),
                content = { Text("Choose photo") },
                modifier =
                    if (!canAccessGallery) {
                        Modifier.alpha(0.50f)
                    } else {
                        Modifier
                    },
            )
            Divider()
            // Disabled when the contact has no picture. The action receives the dialog state, the
            // delete function and the dropdown setter.
            DropdownMenuItem(
                onClick = ShowDeletePhotoDialogAction(dialogState, deleteContactPhoto, setChangePictureDropdownVisible),
                content = { Text("Delete photo") },
                enabled = hasPicture,
            )
        }
    }
}

/**
 * Emits rows straight into the caller's scrolling Column. Editable rows take their enabled flag
 * from configuration, and disabled rows still react to taps by showing a permission message
 * instead of running their action.
 */
@Composable
fun SettingsRows(
    loginResult: State<LoginResult>,
    viewModel: SettingsViewModel,
    actions: SettingsActions,
    setSnackbar: (String) -> Unit,
    setIntentTimestamp: () -> Unit,
) {
    // The message embeds the lowercase resource string for the field. For a field name "email" it
    // reads "You do not have permission to edit your email".
    fun setSnackbarBadPermission(fieldName: String) {
        setSnackbar("You do not have permission to edit your $fieldName")
    }

    // One lowercase string feeds both the row title, after capitalizeFirstLetters, and the
    // permission message.
    val displayNameString = stringResource(id = R.string.display_name_lowercase)
    SettingsRow(
        icon = Icons.Default.Face,
        title = displayNameString.capitalizeFirstLetters(),
        description = loginResult.value.data.value.name,
        enabled = loginResult.value.data.configuration.allowUserEditDisplayName,
        showSnackbar = { setSnackbarBadPermission(displayNameString) },
        clickAction = actions.openDisplayName,
    )
    Divider()

    val phoneNumberString = stringResource(id = R.string.phone_number_lowercase)
    SettingsRow(
        icon = Icons.Default.Phone,
        title = phoneNumberString.capitalizeFirstLetters(),
        description = loginResult.value.data.value.phoneNumber.run {
            if (isEmpty()) {
                stringResource(id = R.string.edit_phone_number)
            } else {
                this
            }
        },
        enabled = loginResult.value.data.configuration.allowUserEditPhoneNumber,
        showSnackbar = { setSnackbarBadPermission(phoneNumberString) },
        clickAction = actions.openPhoneNumber,
    )
    Divider()

    val emailString = stringResource(id = R.string.email_lowercase)
    SettingsRow(
        icon = Icons.Default.Email,
        title = emailString.capitalizeFirstLetters(),
        description = loginResult.value.data.value.email.run {
            if (isEmpty()) {
                stringResource(id = R.string.edit_email_address)
            } else {
                this
            }
        },
        enabled = loginResult.value.data.configuration.allowUserEditEmail,
        showSnackbar = { setSnackbarBadPermission(emailString) },
        clickAction = actions.openEmail,
    )
    Divider()

    val notificationIntervalString = stringResource(id = R.string.notification_interval_lowercase)
    // Formatted as minutes and seconds, with minutes not wrapped at 60. For example, 125 seconds
    // gives "02:05" and 3700 seconds gives "61:40", and %02d pads but never truncates, so 6000
    // seconds gives "100:00".
    val duration = Duration.ofSeconds(loginResult.value.data.value.intervalSeconds.toLong())
    SettingsRow(
        icon = Icons.Default.Timer,
        title = notificationIntervalString.capitalizeFirstLetters(),
        description = "%02d:%02d".format(duration.toMinutes(), duration.seconds % 60),
        enabled = loginResult.value.data.configuration.allowUserEditInterval,
        showSnackbar = { setSnackbarBadPermission(notificationIntervalString) },
        clickAction = actions.openNotificationInterval,
    )
    Divider()

    // The password row exists only in the MSM authentication mode and is always enabled, so its
    // snackbar callback is empty.
    if (loginResult.value.data.configuration.authenticationMode == AuthModes.MSM) {
        SettingsRow(
            icon = Icons.Default.Password,
            title = stringResource(id = R.string.password_uppercase),
            description = stringResource(id = R.string.edit_password_description),
            enabled = true,
            showSnackbar = {},
            clickAction = actions.openPassword,
        )
        Divider()
    }
    // openPasscode is a member function, so it is passed by bound reference. The biometric row
    // below receives the same reference.
    SettingsRow(
        icon = Icons.Default.ScreenLockPortrait,
        title = stringResource(id = R.string.passcode_uppercase),
        description = stringResource(id = R.string.edit_passcode_description),
        enabled = true,
        showSnackbar = {},
        clickAction = actions::openPasscode,
    )
    Divider()

    val context = LocalContext.current
    // Computed once per composition without keys, so enrolling a biometric while this screen is
    // shown does not update it. Hardware alone is enough.
    val canUseFingerprint = remember { hasStrongBiometricEnrolled(context) || hasBiometricHardware(context) }
    // The row appears only when the config reports isSharedDevice as false and the device passes
    // the check above.
    if (DataAccess.Config().isSharedDevice == false && canUseFingerprint) {
        BiometricAuthRow(loginResult, actions::openPasscode, setIntentTimestamp)
        Divider()
    }

    SettingsRow(
        icon = Icons.Default.ColorLens,
        title = stringResource(id = R.string.theme_color),
        description = stringResource(id = R.string.theme_color_description),
        enabled = true,
        showSnackbar = {},
        clickAction = actions.openTheme,
    )

    Divider()

    // No divider follows this row. The quick-phrases block adds its own leading divider, so the
    // list ends without a trailing divider when that block is hidden.
    LightDarkRow(loginResult, viewModel::updateLightDark)

    if (loginResult.value.data.configuration.allowContactQuickPhraseEdit) {
        Divider()
        SettingsRow(
            icon = Icons.Default.Message,
            title = stringResource(id = R.string.quick_phrases),
            description = stringResource(id = R.string.quick_phrases_description),
            enabled = true,
            showSnackbar = {},
            clickAction = actions.openQuickPhrases,
        )
    }
}

/**
 * The whole row is clickable whatever enabled says. enabled only picks whether clickAction or
 * showSnackbar runs, and it greys the text.
 */
@Composable
fun SettingsRow(
    icon: ImageVector,
    title: String,
    description: String,
    enabled: Boolean,
    showSnackbar: () -> Unit,
    clickAction: () -> Unit,
) {
    Row(
        modifier = Modifier
            .clickable {
                if (enabled) {
                    clickAction.invoke()
                } else {
                    showSnackbar.invoke()
                }
            }
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        SettingsStartOfColumn(
            icon,
            title,
            enabled,
            description,
        )
    }
}

/**
 * Declared on RowScope so the text column can take weight(1f). The icon keeps the primary tint
 * even when the row is disabled, and only the two texts turn gray.
 */
@Composable
fun RowScope.SettingsStartOfColumn(
    icon: ImageVector,
    title: String,
    enabled: Boolean,
    description: String,
) {
    Icon(
        imageVector = icon,
        "Edit $title",
        modifier = Modifier
            .padding(8.dp),
        tint = MaterialTheme.colors.primary,
    )
    // weight(1f) lets the title and description take all the width left after the icon.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = title,
            color = if (enabled) {
                MaterialTheme.colors.onBackground
            } else {
                Color.Gray
            },
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = description,
            color = if (enabled) {
                MaterialTheme.colors.onBackground
            } else {
                Color.Gray
            },
        )
        Spacer(modifier = Modifier.height(8.dp))
    }
}
