/*
 * Builds the settings screen: a gray header with the contact photo and a photo-editing menu, then
 * a scrolling list of setting rows. Every row reads the view model's login result through one
 * State, so its configuration flags decide which rows appear and which are editable. A new photo
 * follows this path: camera or file picker result, then a thumbnail bitmap in header state, then a
 * confirmation dialog, then saveNewContactPhoto on the shared ContactPictureSettings. The header
 * and all rows share one SnackbarState, so messages such as "no permission" appear in the
 * Scaffold's single snackbar host.
 */
package com.tallera.secure70.screens.settings

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ColorLens
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.Password
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.ScreenLockPortrait
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberCoroutineScope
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

import com.tallera.common.R
import com.tallera.common.composables.MsmGenericDialog
import com.tallera.common.composables.AlertDialogButtonRow
import com.tallera.common.composables.SnackbarState
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.AuthModes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.capitalizeFirstLetters
import com.tallera.common.utils.getMinutesPart
import com.tallera.common.utils.getSecondsPart
import com.tallera.common.utils.hasBiometricHardware
import com.tallera.common.utils.hasStrongBiometricEnrolled
import com.tallera.secure70.composables.ContactPhotoOrLetter
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.screens.settings.dialogs.BiometricAuthRow
import com.tallera.secure70.screens.settings.rows.LightDarkRow
import com.tallera.secure70.utils.launchers.CameraLauncher
import com.tallera.secure70.utils.launchers.FileLauncher
import com.tallera.secure70.utils.launchers.rememberCameraLauncher
import com.tallera.secure70.utils.launchers.rememberFileLauncher

import java.io.File
import java.time.Duration

@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    setIntentTimestamp: () -> Unit,
    actions: SettingsRouter
) {
    // The State object itself is passed down rather than its value, so each child reads .value
    // during its own composition and recomposes when the view model emits a new login result.
    val loginResultState = viewModel.loginResult.collectAsState()

    val coroutineScope = rememberCoroutineScope() // needed for when setting snackbar
    // Remembered without keys, so the same SnackbarState survives recompositions; its
    // snackbarHostState is handed to the Scaffold so the header and the rows post to one host.
    val snackbarState = remember { SnackbarState(coroutineScope) }

    Scaffold(
        scaffoldState = rememberScaffoldState(
            snackbarHostState = snackbarState.snackbarHostState
        )
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .fillMaxWidth(),
        ) {
            // Calling the constructor on the viewModel instance makes ContactPictureSettings an
            // inner class of the view model. It is created once and shared by the photo display
            // and the edit, save and delete actions in the header.
            val contactPictureSettings = remember { viewModel.ContactPictureSettings() }

            SettingsHeader(
                setIntentTimestamp = setIntentTimestamp,
                contactPictureSettings = contactPictureSettings,
                snackbarState = snackbarState,
                loginResultState = loginResultState
            )

            // Rows only need to pass a message string; this lambda turns it into a dismissible
            // snackbar on the shared state.
            SettingsRows(
                loginResult = loginResultState,
                viewModel = viewModel,
                actions = actions,
                setSnackbar = { message: String ->
                    snackbarState.setDismissibleSnackbar(message)
                },
                setIntentTimestamp = setIntentTimestamp
            )
        }
    }
}

@Composable
fun SettingsHeader(
    setIntentTimestamp: () -> Unit,
    contactPictureSettings: SettingsViewModel.ContactPictureSettings,
    snackbarState: SnackbarState,
    loginResultState: State<LoginResult>
) {
    // Both flags are re-read from the current login result on every recomposition. The edit flag
    // gates the whole photo menu, while the gallery flag is only passed down to the menu.
    val allowUserEditPicture = loginResultState.value.configuration.allowUserEditPicture
    val allowContactAccessGallery = loginResultState.value.configuration.allowContactAccessGallery

    var pictureDropdownVisible by remember { mutableStateOf(false) }
    // DialogDisplay is called on every composition so whatever dialog this state holds can be
    // drawn here. The same state object is handed to the dropdown's delete action.
    val dialogState = remember { MsmDialogState() }
    dialogState.DialogDisplay()

    val context = LocalContext.current

    // A non-null bitmap here means a picked or captured photo is waiting for confirmation.
    var thumbnailState by remember { mutableStateOf<Bitmap?>(null) }
    // The delegated var is copied into a local val so Kotlin can smart-cast it to non-null for the
    // dialog call.
    val thumbnail = thumbnailState
    if (thumbnail != null) {
        // Cancelling or dismissing sets the state back to null, which removes the dialog on the
        // next composition. Save passes the captured bitmap on and leaves the dialog up until
        // saveNewContactPhoto runs its callback.
        SetContactThumbnailDialog(
            thumbnail = thumbnail,
            setThumbnailState = { value: Bitmap? ->
                thumbnailState = value
            },
            saveNewContactPhoto = {
                contactPictureSettings.saveNewContactPhoto(thumbnail) {
                    // Runs only when saveNewContactPhoto calls back: it clears the pending
                    // thumbnail, which closes the dialog, and hides the menu.
                    thumbnailState = null
                    pictureDropdownVisible = false
                }
            }
        )
    }

    Column(
        Modifier
            .fillMaxWidth()
            .background(Color.LightGray)
    ) {
        Spacer(modifier = Modifier.height(8.dp))

        // The photo view gets contactPictureSettings as its image controller, so it shares state
        // with the edit actions below.
        ContactPhotoOrLetter(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            size = 100.dp,
            data = loginResultState.value,
            contactImageController = contactPictureSettings
        )

        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Settings",
                modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
                color = Color.Black,
                fontSize = 30.sp,
                fontWeight = FontWeight.ExtraBold
            )

            // When editing is not allowed, the edit button and its menu are not composed at all,
            // so none of the launchers are created.
            if (allowUserEditPicture) {
                val setChangePictureDropdownVisibleClosure = { value: Boolean ->
                    pictureDropdownVisible = value
                }

                // A file Uri needs the context to be read, so this overload of getThumbnail takes
                // it. Setting thumbnailState opens the save dialog on the next composition.
                val setThumbnailFileClosure = { fileUri: Uri ->
                    pictureDropdownVisible = false
                    thumbnailState =
                        contactPictureSettings.getThumbnail(context, fileUri)
                }

                // A camera result arrives as a File, so the overload without a context is used. It
                // also closes the menu before showing the dialog.
                val setThumbnailCameraClosure = { filePath: File ->
                    pictureDropdownVisible = false
                    thumbnailState = contactPictureSettings.getThumbnail(filePath)
                }

                // hasPicture comes from the login result value and enables or disables the delete
                // item. deleteContactPhoto is a bound reference, so the menu calls the shared
                // settings object directly.
                ContactPhotoDropdown(
                    changePictureDropdownVisible = pictureDropdownVisible,
                    setChangePictureDropdownVisible = setChangePictureDropdownVisibleClosure,
                    snackbarState = snackbarState,
                    dialogState = dialogState,
                    canAccessGallery = allowContactAccessGallery,
                    hasPicture = loginResultState.value.value.hasPicture,
                    setIntentTimestamp = setIntentTimestamp,
                    setThumbnailFile = setThumbnailFileClosure,
                    setThumbnailCamera = setThumbnailCameraClosure,
                    deleteContactPhoto = contactPictureSettings::deleteContactPicture
                )
            }
        }
    }
}

@Composable
fun SetContactThumbnailDialog(
    thumbnail: Bitmap,
    setThumbnailState: (Bitmap?) -> Unit,
    saveNewContactPhoto: () -> Unit
) {
    // Keyed on the setter, so the dismiss lambda is rebuilt only when a different setter is
    // passed. Dismissing has the same effect as Cancel.
    val onDismiss = remember(setThumbnailState) { {
        setThumbnailState(null)
    } }

    MsmGenericDialog(
        onDismissRequest = onDismiss,
        title = "Save photo?"
    ) {
        // ContentScale.Crop fills the 250dp square, so the circular clip trims the corners instead
        // of leaving empty bands.
        Image(
            bitmap = thumbnail.asImageBitmap(),
            contentDescription = "image thumbnail",
            modifier = Modifier
                .size(250.dp)
                .align(Alignment.CenterHorizontally)
                .border(8.dp, Color.Gray, CircleShape) // gray circular border
                .clip(CircleShape),          // keep circular shape
            contentScale = ContentScale.Crop
        )

        Spacer(modifier = Modifier.height(8.dp))

        val cancelClick = remember(setThumbnailState) { { setThumbnailState(null) } }
        // Wraps saveNewContactPhoto so the button's onClick stays stable for as long as the same
        // function is passed.
        val saveClick = remember(saveNewContactPhoto) { { saveNewContactPhoto() } }

        AlertDialogButtonRow(
            negativeButton = DialogButton("Cancel", onClick = cancelClick),
            positiveButton = DialogButton("Save", onClick = saveClick)
        )
    }
}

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
    deleteContactPhoto: (updateSuccessfulFun: () -> Unit) -> Unit
) {
    val context = LocalContext.current

    // A null Uri, such as from a closed picker, is ignored and the menu stays open. Otherwise the
    // menu is closed and the Uri is handed up for decoding.
    val onFileResultClosure = remember(setChangePictureDropdownVisible, setThumbnailFile) {
        { fileUri: Uri? ->
            if (fileUri != null) {
                setChangePictureDropdownVisible(false)
                setThumbnailFile(fileUri)
            }
        }
    }

    val fileLauncher: FileLauncher =
        rememberFileLauncher(
            setIntentTimestamp = setIntentTimestamp,
            fileTypes = arrayOf("image/*"),
            onComplete = onFileResultClosure
        )

    // A bound reference to the shared snackbar state, given to the camera launcher as its snackbar
    // setter.
    val snackbarSetValues: (SnackbarValues) -> Unit = snackbarState::setSnackbarValues

    // Same rule as the file result: a null File is ignored, otherwise the menu closes and the file
    // goes up for decoding.
    val onCameraResultClosure = remember(setChangePictureDropdownVisible, setThumbnailCamera) {
        { filePath: File? ->
            if (filePath != null) {
                setChangePictureDropdownVisible(false)
                setThumbnailCamera(filePath)
            }
        }
    }

    val cameraLauncher: CameraLauncher = rememberCameraLauncher(
        setIntentTimestamp = setIntentTimestamp,
        setSnackbar = snackbarSetValues,
        onComplete = onCameraResultClosure
    )

    // weight(1f) takes the row width left after the "Settings" title, and wrapContentWidth(End)
    // pushes the edit button to the right edge. The menu anchors to this Box.
    Box(
        modifier = Modifier
            .wrapContentWidth(Alignment.End)
            .weight(1f),
        contentAlignment = Alignment.TopStart
    ) {
        // The menu has no visibility state of its own. Opening and closing only call the parent's
        // setter, and expanded below mirrors the parent's flag.
        val openDropdownClick =
            remember(setChangePictureDropdownVisible) { { setChangePictureDropdownVisible(true) } }
        IconButton(onClick = openDropdownClick) {
            Icon(Icons.Default.Edit, "Change photo")
        }
        val dismissDropdown =
            remember(setChangePictureDropdownVisible) { { setChangePictureDropdownVisible(false) } }
        // focusable = false keeps the popup from taking input focus away from the screen while the
        // menu is open.
        DropdownMenu(
            expanded = changePictureDropdownVisible,
            onDismissRequest = dismissDropdown,
            modifier = Modifier.width(220.dp),
            properties = PopupProperties(focusable = false)
        ) {

            // The context goes along with the launcher because LaunchCameraAction receives it for the
            // camera launch.
            DropdownMenuItem(onClick = { LaunchCameraAction(cameraLauncher, context)() }) {
                Icon(Icons.Default.PhotoCamera, "take photo", Modifier.padding(8.dp))
                Text("Take photo")
            }
            Divider()
            // The gallery item stays clickable when the gallery isn't allowed; it is only drawn at
            // 50% alpha. The flag and the snackbar state go to GalleryPickAction to handle that
            // case.
            DropdownMenuItem(
                onClick = { GalleryPickAction(canAccessGallery, fileLauncher, snackbarState)() },
                modifier = if (canAccessGallery) Modifier else Modifier.alpha(0.5f)
            ) {
                Icon(Icons.Default.Photo, "access gallery", Modifier.padding(8.dp))
                Text("Access gallery")
            }
            Divider()
            // Delete is disabled when the contact has no picture, so ConfirmDeletePhotoAction is never
            // reached in that case.
            DropdownMenuItem(
                onClick = {
                    ConfirmDeletePhotoAction(
                        dialogState,
                        deleteContactPhoto,
                        setChangePictureDropdownVisible
                    )()
                },
                enabled = hasPicture
            ) {
                Icon(Icons.Default.DeleteOutline, "delete photo", Modifier.padding(8.dp))
                Text("Delete Photo")
            }
        }
    }
}

@Composable
fun SettingsRows(
    loginResult: State<LoginResult>,
    viewModel: SettingsViewModel,
    actions: SettingsRouter,
    setSnackbar: (String) -> Unit,
    setIntentTimestamp: () -> Unit
) {
    // displayName
    val displayNameStrLowerCase = stringResource(R.string.display_name_lowercase)
    // The label string is used twice: capitalized as the row title, and lowercase at the end of
    // the permission message that the row shows when it is disabled.
    val setDisplayNameSnackbar = remember(setSnackbar, displayNameStrLowerCase) { { setSnackbarBadPermission(setSnackbar, displayNameStrLowerCase) } }

    SettingsRow(
        icon = Icons.Default.Face,
        title = displayNameStrLowerCase.capitalizeFirstLetters(),
        description = loginResult.value.value.name,
        enabled = loginResult.value.configuration.allowUserEditDisplayName,
        showSnackbar = setDisplayNameSnackbar,
        clickAction = actions::openDisplayName
    )

    Divider()

    // phone number
    val phoneNumberStrLowerCase = stringResource(R.string.phone_number_lowercase)
    val setPhoneNumberSnackbar = remember(setSnackbar, phoneNumberStrLowerCase) { { setSnackbarBadPermission(setSnackbar, phoneNumberStrLowerCase) } }

    SettingsRow(
        icon = Icons.Default.Phone,
        title = phoneNumberStrLowerCase.capitalizeFirstLetters(),
        description = loginResult.value.value.phoneNumber.ifEmpty { stringResource(R.string.edit_phone_number) },
        enabled = loginResult.value.configuration.allowUserEditPhoneNumber,
        showSnackbar = setPhoneNumberSnackbar,
        clickAction = actions::openPhoneNumber
    )

    Divider()

    // email
    val emailStrLowerCase = stringResource(R.string.email_lowercase)
    val setEmailSnackbar = remember(setSnackbar, emailStrLowerCase) { { setSnackbarBadPermission(setSnackbar, emailStrLowerCase) } }

    SettingsRow(
        icon = Icons.Default.Email,
        title = emailStrLowerCase.capitalizeFirstLetters(),
        description = loginResult.value.value.email.ifEmpty { stringResource(R.string.edit_email_address) },
        enabled = loginResult.value.configuration.allowUserEditEmail,
        showSnackbar = setEmailSnackbar,
        clickAction = actions::openEmail
    )

    Divider()

    // notification interval
    val notificationIntervalStrLowerCase = stringResource(R.string.notification_interval_lowercase)
    val setIntervalSnackbar = remember(setSnackbar, notificationIntervalStrLowerCase) { { setSnackbarBadPermission(setSnackbar, notificationIntervalStrLowerCase) } }
    // The interval is stored as whole seconds. Wrapping it in a Duration lets the helpers split it
    // into minute and second parts.
    val intervalDuration = Duration.ofSeconds(loginResult.value.value.intervalSeconds.toLong())

    SettingsRow(
        icon = Icons.Default.Timer,
        title = notificationIntervalStrLowerCase.capitalizeFirstLetters(),
        description = "%02d:%02d".format(
            intervalDuration.getMinutesPart(),
            intervalDuration.getSecondsPart()
        ),
        enabled = loginResult.value.configuration.allowUserEditInterval,
        showSnackbar = setIntervalSnackbar,
        clickAction = actions::openNotificationInterval
    )

    Divider()

    // update password
    if (loginResult.value.configuration.authenticationMode == AuthModes.MSM) {
        SettingsRow(
            icon = Icons.Default.Password,
            title = stringResource(R.string.password_uppercase),
            description = stringResource(R.string.edit_password_description),
            enabled = true,
            showSnackbar = {},
            clickAction = actions::openPassword
        )

        Divider()
    }

    // update passcode
    SettingsRow(
        icon = Icons.Default.ScreenLockPortrait,
        title = stringResource(R.string.passcode_uppercase),
        description = stringResource(R.string.edit_passcode_description),
        enabled = true,
        showSnackbar = {},
        clickAction = { actions.openPasscode() }
    )

    Divider()

    // biometrics row
    val context = LocalContext.current
    // Remembered without keys, so the hardware and enrollment check runs once for this
    // composition, not on every recomposition. Either a strong enrolled biometric or biometric
    // hardware alone is enough to show the row.
    val showBiometricRow = remember {
        hasStrongBiometricEnrolled(context) || hasBiometricHardware(context)
    }
    // The biometric row and its divider are also hidden whenever the device is configured as
    // shared, even if biometrics are available.
    if (!DataAccess.Config().isSharedDevice && showBiometricRow) {
        // openPasscode is passed positionally as the row's second argument.
        BiometricAuthRow(loginResult = loginResult, actions::openPasscode, setIntentTimestamp = setIntentTimestamp)
        Divider()
    }

    SettingsRow(
        icon = Icons.Default.ColorLens,
        title = stringResource(R.string.theme_color),
        description = stringResource(R.string.theme_color_description),
        enabled = true, // anyone can edit colors
        showSnackbar = {},
        clickAction = actions::openTheme
    )

    Divider()

    // light/dark mode
    LightDarkRow(
        loginResult = loginResult,
        updateLightDark = viewModel::updateLightDark
    )

    // This divider comes before the quick-phrases row because the light/dark row ends without one.
    // The list then has no trailing divider whether or not this row is shown.
    if (loginResult.value.configuration.allowContactQuickPhraseEdit) {
        Divider()

        SettingsRow(
            icon = Icons.Default.Message,
            title = stringResource(R.string.quick_phrases),
            description = stringResource(R.string.quick_phrases_description),
            enabled = true,
            showSnackbar = {},
            clickAction = actions::openQuickPhrases
        )
    }
}

/**
 * The message is the fixed sentence with the lowercase setting label appended at the end.
 */
private fun setSnackbarBadPermission(setSnackbar: (String) -> Unit, str: String) {
    setSnackbar("You do not have permission to edit your $str")
}

@Composable
fun SettingsRow(
    icon: ImageVector,
    title: String,
    description: String,
    enabled: Boolean,
    showSnackbar: () -> Unit,
    clickAction: () -> Unit
) {
    // Keyed on all three inputs, so a change in permission rebuilds the handler. The row stays
    // clickable when disabled and routes the click to showSnackbar instead of navigating.
    val onClick = remember(enabled, clickAction, showSnackbar) {
        {
            if (enabled) clickAction()
            else showSnackbar()
        }
    }

    Row(
        modifier = Modifier
            .clickable(onClick = onClick)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {

        SettingsStartOfColumn(
            icon,
            title,
            enabled,
            description
        )

    }
}

@Composable
fun RowScope.SettingsStartOfColumn(
    icon: ImageVector,
    title: String,
    enabled: Boolean,
    description: String
) {
    // The icon keeps the primary color whether or not the row is enabled. Only the texts turn
    // gray, and the content description reads "Edit" followed by the title.
    Icon(
        icon,
        "Edit $title",
        Modifier.padding(8.dp),
        MaterialTheme.colors.primary
    )
    // weight(1f) lets the text column fill the row width left after the icon.
    Column(
        modifier = Modifier.weight(1f)
    ) {

        Spacer(modifier = Modifier.height(8.dp))

        // Both the title and the description switch to gray when the row is disabled, which is the
        // only visual sign that a click will show the snackbar.
        Text(
            title,
            color = if (enabled) MaterialTheme.colors.onBackground else Color.Gray,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )

        Text(
            description,
            color = if (enabled) MaterialTheme.colors.onBackground else Color.Gray,
        )

        Spacer(modifier = Modifier.height(8.dp))
    }
}
