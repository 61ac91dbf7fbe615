/*
 * Drives the settings screen: it checks user input where needed and passes each change to
 * SettingsRepo along with caller-supplied callbacks that reset the screen or show error text.
 * Password and passcode changes go through their change helpers, which report failures through
 * lambdas built here. Theme choices read the current profile from loginResult, update the shared
 * lightDark flow and the config's system-theme flag, and send color and mode changes to the repo.
 * Two inner classes group quick phrase edits and profile picture work; the picture path decodes,
 * rotates, crops and re-encodes images before upload.
 */
package com.tallera.secure68.screens.settings

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.theme.ThemeOptions
import com.tallera.common.utils.compressBitmapToSize
import com.tallera.common.utils.getExifRotation
import com.tallera.common.utils.rotateBitmap
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.repositories.ContactImageRepo
import com.tallera.secure68.repositories.SettingsRepo
import com.tallera.secure68.utils.ChangePasscode
import com.tallera.secure68.utils.ChangePassword
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The three MutableStateFlows come from outside, so writes here are seen by every holder; current
 * profile values are always read through loginResult.value.data.value.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class SettingsViewModel(
    val loginResult: MutableStateFlow<LoginResult>,
    private val settingsRepo: SettingsRepo,
    private val contactImageRepo: ContactImageRepo,
    val theme: MutableStateFlow<Int>,
    private val lightDark: MutableStateFlow<ThemeOptions>,
    private val changePasscode: ChangePasscode,
    private val changePassword: ChangePassword,
) : ViewModel() {
    /**
     * Password failures are shown through this dialog state; its Ok button closes it again.
     */
    val dialogState = MsmDialogState()
    fun updateName(name: String, resetOnComplete: () -> Unit, setErrorText: (String) -> Unit) {
        // Only a zero-length name is rejected here, so a name of spaces is still sent to the repo.
        if (name.isEmpty()) {
            setErrorText("Display name cannot be empty")
        } else {
            settingsRepo.updateContactName(
                name = name,
                onComplete = resetOnComplete,
                setErrorText = setErrorText
            )
        }
    }

    fun updateEmail(email: String, resetOnComplete: () -> Unit, setErrorText: (String) -> Unit) {
        if ((email.isNotEmpty()) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            setErrorText("Email is invalid")
        } else {
            settingsRepo.updateContactEmail(email = email, onComplete = resetOnComplete)
        }
    }

    /**
     * No validation is done before sending the phone number.
     */
    fun updatePhoneNumber(phoneNumber: String, resetOnComplete: () -> Unit) {
        settingsRepo.updateContactPhoneNumber(phoneNumber = phoneNumber, onComplete = resetOnComplete)
    }

    fun updateNotificationInterval(interval: Int, resetOnComplete: () -> Unit) {
        settingsRepo.updateContactNotificationInterval(interval, resetOnComplete)
    }

    fun updatePassword(oldPassword: String, newPassword: String, resetOnComplete: () -> Unit) {
        // Failures appear in the shared dialog, not in inline error text as passcode failures do.
        val error = setPasswordError()
        changePassword.change(oldPassword, newPassword, error, resetOnComplete)
    }

    /**
     * Returns a lambda that fills the dialog from the result code with only a right-hand Ok
     * button.
     */
    private fun setPasswordError(): (ResultCodes) -> Unit {
        return {
            dialogState.setDialogResultCode(
                resultCode = it,
                leftButton = null,
                rightButton = DialogButton(text = "Ok", onClick = dialogState::dismiss)
            )
        }
    }


    fun updatePasscode(oldPasscode: String, newPasscode: String, resetOnComplete: () -> Unit, setErrorMessage: (String) -> Unit) {
        val error = passcodeError(setErrorMessage)
        // resetOnComplete is wrapped by settingsRepo.onSuccess before being passed on, whereas
        // updatePassword passes it directly.
        changePasscode.change(oldPasscode, newPasscode, error, settingsRepo.onSuccess(resetOnComplete))
    }

    private fun passcodeError(setErrorMessage: (String) -> Unit): (ResultCodes) -> Unit {
        return {
            // Passcode failures become inline error text taken from the result code's text.
            setErrorMessage(it.text)
        }
    }

    fun updateTheme(theme: Int, resetOnComplete: () -> Unit) {
        // Keeps the stored light/dark mode and changes only the color.
        settingsRepo.updateTheme(theme, loginResult.value.data.value.themeLight, resetOnComplete)
    }

    fun updateLightDark(value: ThemeOptions) {
        // The flow is set before any branch runs, so the UI follows the choice even when no
        // request is sent.
        lightDark.value = value
        when (value) {
            ThemeOptions.Dark, ThemeOptions.Light -> {
                DataAccess.Config().usesSystemTheme = false
                // The enum ordinal is what gets compared with themeLight; when the stored mode
                // already equals it, no update is requested.
                val currentMode = value.ordinal
                if (loginResult.value.data.value.themeLight != currentMode) {
                    settingsRepo.updateTheme(loginResult.value.data.value.themeColor, currentMode, {})
                }
            }
            ThemeOptions.System -> {
                // Choosing System only sets the config flag; the stored themeLight and color stay
                // unchanged.
                if (!DataAccess.Config().usesSystemTheme) {
                    DataAccess.Config().usesSystemTheme = true
                }
            }
            else -> {}
        }
    }


    /**
     * Each method forwards straight to the outer class's settingsRepo, which is why this is an
     * inner class.
     */
    inner class UpdateQuickPhraseSettings {
        fun deleteQuickPhrase(responseId: Int, resetOnComplete: () -> Unit) {
            settingsRepo.deleteQuickPhrase(responseId, resetOnComplete)
        }

        fun newPersonalQuickPhrase(text: String, resetOnComplete: () -> Unit) {
            settingsRepo.newPersonalQuickPhrase(text, resetOnComplete)
        }

        fun reorderPersonalQuickPhrase(responseIds: List<Int>, resetOnComplete: () -> Unit) {
            settingsRepo.reorderPersonalQuickPhrase(responseIds, resetOnComplete)
        }

        fun updatePersonalQuickPhrase(responseId: Int, orderId: Int, text: String, resetOnComplete: () -> Unit) {
            settingsRepo.updatePersonalQuickPhrase(responseId, orderId, text, resetOnComplete)
        }
    }

    inner class ContactPictureSettings {
        /**
         * Used as both the width and the height, in pixels, of every thumbnail.
         */
        private val maxSize = 500
        fun setImage(setImage: (Bitmap?) -> Unit): Job {
            // Runs on the IO dispatcher, so the null callback in the else branch is also invoked
            // there; the returned Job lets the caller cancel the load.
            return viewModelScope.launch(Dispatchers.IO) {
                if (loginResult.value.data.value.hasPicture) {
                    contactImageRepo.setImage(loginResult.value.data.value.hasPicture, loginResult.value.data.value.contactId, loginResult.value.data.value.pictureVersion, setImage)
                } else {
                    setImage(null)
                }
            }
        }

        fun deleteContactPicture(onComplete: () -> Unit) {
            settingsRepo.deleteContactPicture(onComplete = onComplete)
        }

        fun getThumbnail(context: Context, uri: Uri): Bitmap {
            val inputStream =
                context.contentResolver.openInputStream(uri)
            // The whole image is read into memory, and the stream is closed even if reading
            // throws; a null stream leaves bytes null.
            val bytes = try { inputStream?.readBytes() } finally { inputStream?.close() }
            // The image is copied to a temp file so its EXIF rotation can be read
            val originalImageUri = File.createTempFile("temp", "pic")
            val realImage = try {
                if (bytes != null) originalImageUri.writeBytes(bytes)
                val bitmapFull = BitmapFactory.decodeByteArray(bytes, 0, bytes?.size ?: 0)
                rotateBitmap(bitmapFull, getExifRotation(originalImageUri))
            } finally {
                // The temp file is removed whether decoding and rotation succeed or fail.
                originalImageUri.delete()
            }
            // Scales and center-crops to 500x500, so a 4000x3000 photo loses its left and right
            // edges.
            val thumbnail = ThumbnailUtils.extractThumbnail(realImage, maxSize, maxSize)
            return compressThumbnail(thumbnail)
        }

        /**
         * The given file is deleted after decoding and rotation, so the caller must not reuse it.
         */
        fun getThumbnail(tempFile: File): Bitmap {
            val bitmapFull = BitmapFactory.decodeFile(tempFile.path)
            val realImage = rotateBitmap(bitmapFull, getExifRotation(tempFile))
            tempFile.delete()
            val thumbnail = ThumbnailUtils.extractThumbnail(realImage, maxSize, maxSize)
            return compressThumbnail(thumbnail)
        }

        private fun compressThumbnail(bitmap: Bitmap): Bitmap {
            val out = ByteArrayOutputStream()
            // Encoding as JPEG at quality 100 and decoding again means the result has passed
            // through one JPEG round trip; the byte count is only logged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            val size = out.toByteArray()
            Log.d("Thumbnail: ", size.size.toString())
            return BitmapFactory.decodeByteArray(size, 0, size.size)
        }

        fun saveNewContactPhoto(bitmap: Bitmap, onComplete: () -> Unit) {
            // Asks for the encoded image to fit within 100 * 1024 = 102400 bytes.
            val bitmapBytes = compressBitmapToSize(bitmap, 100 * 1024)
            Log.d("Sending: ", bitmapBytes.size.toString())
            // Flag 0 is Base64.DEFAULT, which breaks the output into lines.
            settingsRepo.updateContactPicture(Base64.encodeToString(bitmapBytes, 0), onComplete = onComplete)
        }

    }
}
