/*
 * Backs the settings screen by checking user input and handing changes for the contact's name,
 * email, phone, notification interval, password, passcode, theme, picture and quick phrases to the
 * injected repositories and helpers. Results come back through callbacks supplied by the caller,
 * mostly a resetOnComplete lambda. The theme and light/dark choices are also written straight into
 * the shared MutableStateFlows and the stored account. The two inner classes group the picture
 * work and the quick-phrase work, and they use the outer instance's repositories and
 * viewModelScope.
 */
package com.tallera.secure67.screens.settings

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.util.Base64
import android.util.Log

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
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.repositories.ContactImageRepo
import com.tallera.secure67.repositories.SettingsRepo
import com.tallera.secure67.utils.ChangePasscode
import com.tallera.secure67.utils.ChangePassword

import java.io.ByteArrayOutputStream
import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class SettingsViewModel(
    val loginResult: MutableStateFlow<LoginResult>,
    private val settingsRepo: SettingsRepo,
    private val contactImageRepo: ContactImageRepo,
    val theme: MutableStateFlow<Int>,
    val lightDark: MutableStateFlow<ThemeOptions>,
    private val changePasscode: ChangePasscode,
    private val changePassword: ChangePassword
) : ViewModel() {

    /**
     * Password failures are shown through this dialog state, while passcode failures go back
     * through the caller's error callback instead.
     */
    val dialogState = MsmDialogState()

    fun updateName(name: String, resetOnComplete: () -> Unit, setErrorText: (String) -> Unit) {

        // An empty name stops here with an error; any other name, whitespace included, goes to the
        // repository, which receives the same error callback.
        return when (name.isEmpty()) {
            true -> setErrorText("Display name cannot be empty")
            false -> settingsRepo.updateContactName(name, resetOnComplete, setErrorText)
        }
    }

    fun updateEmail(email: String, resetOnComplete: () -> Unit, setErrorText: (String) -> Unit) {
        // An empty email passes validation and is sent as is, so the field can be cleared; a
        // non-empty one must match the platform's email pattern.
        return when (email.isNotEmpty() && !android.util.Patterns.EMAIL_ADDRESS.matcher(email)
            .matches()) {
            true -> setErrorText("Email is invalid")
            false -> settingsRepo.updateContactEmail(email, resetOnComplete)
        }
    }

    fun updatePhoneNumber(phoneNumber: String, resetOnComplete: () -> Unit) {

        settingsRepo.updateContactPhoneNumber(phoneNumber, resetOnComplete)
    }

    fun updateNotificationInterval(interval: Int, resetOnComplete: () -> Unit) {
        settingsRepo.updateContactNotificationInterval(interval, resetOnComplete)
    }

    fun updatePassword(
        oldPassword: String,
        newPassword: String,
        resetOnComplete: () -> Unit
    ) {
        changePassword.change(oldPassword, newPassword, setPasswordError(), resetOnComplete)
    }

    /**
     * Each call builds a new lambda that opens a dialog for the given result code, with a single
     * Ok button that dismisses it.
     */
    private fun setPasswordError(): (ResultCodes) -> Unit {
        return { error: ResultCodes ->
            dialogState.setDialogResultCode(
                error, null, DialogButton("Ok") {
                    dialogState.dismiss()
                })
        }
    }

    fun updatePasscode(
        oldPasscode: String,
        newPasscode: String,
        resetOnComplete: () -> Unit,
        setErrorMessage: (String) -> Unit
    ) {
        // The success callback is built by settingsRepo.onSuccess around resetOnComplete, so what
        // runs on success depends on that repository.
        changePasscode.change(
            oldPasscode,
            newPasscode,
            passcodeError(setErrorMessage),
            settingsRepo.onSuccess(resetOnComplete)
        )
    }

    /**
     * Only the result code's text reaches the caller, for inline display.
     */
    private fun passcodeError(setErrorMessage: (String) -> Unit): (ResultCodes) -> Unit {
        return { error ->
            setErrorMessage(error.text)
        }
    }

    /**
     * The flow is updated before the save, and resetOnComplete runs even when there is no current
     * account to save.
     */
    fun updateTheme(theme: Int, resetOnComplete: () -> Unit) {
        this.theme.value = theme

        val account = DataAccess.Config().currentAccount
        if (account != null) {
            account.themeColor = theme
            DataAccess.Config().saveAccount(account)
        }
        resetOnComplete()
    }

    fun updateLightDark(value: ThemeOptions) {
        lightDark.value = value
        when (value) {
            ThemeOptions.System -> {
                // The flag is written only when it is not already set.
                if (!DataAccess.Config().usesSystemTheme)
                    DataAccess.Config().usesSystemTheme = true
            }
            ThemeOptions.Dark,
            ThemeOptions.Light -> {
                DataAccess.Config().usesSystemTheme = false
            }
            else -> {}
        }
        // The choice is stored as the enum's ordinal, for example the ordinal of Dark, so
        // reordering ThemeOptions changes what stored values mean.
        settingsRepo.account.isLight = value.ordinal
        DataAccess.Config().saveAccount(settingsRepo.account)
    }

    inner class ContactPictureSettings {
        /**
         * The side length in pixels of the square thumbnails, so each thumbnail is 500 by 500.
         */
        private val maxSize = 500

        /**
         * This runs on the IO dispatcher, so setImage is called off the main thread. It gets null
         * when the logged-in contact has no picture.
         */
        fun setImage(setImage: (Bitmap?) -> Unit) =
            viewModelScope.launch(Dispatchers.IO) {
                if (loginResult.value.data.value.hasPicture)
                    contactImageRepo.setImage(
                        loginResult.value.data.value.hasPicture,
                        loginResult.value.data.value.contactId,
                        loginResult.value.data.value.pictureVersion,
                        setImage
                    )
                else
                    setImage(null)
            }

        fun deleteContactPicture(onComplete: () -> Unit) {
            settingsRepo.deleteContactPicture(onComplete)
        }

        /**
         * The stream is fully read into memory. If it cannot be opened, the bytes are null,
         * nothing is written to the temp file and the decode gets a length of 0.
         */
        fun getThumbnail(context: Context, uri: Uri): Bitmap {
            val inputStream = context.contentResolver.openInputStream(uri)
            val inputBytes = inputStream?.use { it.readBytes() }
            // The image is copied to a temp file so its EXIF rotation can be read
            val temp = File.createTempFile("temp", "pic")
            val photo = try {
                inputBytes?.apply { temp.writeBytes(this) }
                var photo = BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes?.size ?: 0)

                val rotation = getExifRotation(temp)
                photo = rotateBitmap(photo, rotation)
                photo
            } finally {
                temp.delete()
            }

            // extractThumbnail scales the image and centre-crops it to the square size.
            return ThumbnailUtils.extractThumbnail(photo, maxSize, maxSize)
                .compressThumbnail()
        }

        /**
         * The caller's file is deleted after it is decoded, so this method takes ownership of it
         * and the file cannot be reused afterwards.
         */
        fun getThumbnail(tempFile: File): Bitmap {
            var photo = BitmapFactory.decodeFile(tempFile.path)

            val rotation = getExifRotation(tempFile)
            photo = rotateBitmap(photo, rotation)

            tempFile.delete()

            return ThumbnailUtils.extractThumbnail(photo, maxSize, maxSize)
                .compressThumbnail()
        }

        /**
         * The bitmap is round-tripped through JPEG at quality 100 and decoded again, and the
         * encoded size is logged.
         */
        private fun Bitmap.compressThumbnail(): Bitmap {
            val bos = ByteArrayOutputStream()
            compress(Bitmap.CompressFormat.JPEG, 100, bos)
            val bb = bos.toByteArray()

            Log.d("Thumbnail: ", bb.size.toString())
            return BitmapFactory.decodeByteArray(bb, 0, bb.size)
        }

        fun saveNewContactPhoto(bitmap: Bitmap, onComplete: () -> Unit) {
            // compressBitmapToSize aims at 100 * 1024 = 102400 bytes, and its result is the
            // encoded byte array, despite the name size.
            val size = compressBitmapToSize(bitmap, 100 * 1024)

            Log.d("Sending: ", size.size.toString())
            // Base64.DEFAULT inserts line breaks into the encoded text, and the picture is sent in
            // that form.
            settingsRepo.updateContactPicture(
                Base64.encodeToString(
                    size,
                    Base64.DEFAULT
                )
            ) { onComplete() }
        }
    }

    /**
     * Each method passes its arguments straight to the settings repository, which completes the
     * work through resetOnComplete.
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

        fun updatePersonalQuickPhrase(
            responseId: Int,
            orderId: Int,
            text: String,
            resetOnComplete: () -> Unit
        ) {
            settingsRepo.updatePersonalQuickPhrase(responseId, orderId, text, resetOnComplete)
        }
    }
}
