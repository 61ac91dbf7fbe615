/*
 * Backs a settings screen by checking edits to the user's name and email locally and then handing
 * them, and other settings changes, to SettingsRepo, ChangePassword or ChangePasscode along with
 * the caller's completion callbacks. Errors reach the screen in one of two ways: through
 * caller-supplied text setters, or through the shared dialogState, which each handler fills with a
 * single "Ok" button that dismisses it. Theme changes update the shared lightDark flow and the
 * stored config flag, and are sent through the repo only when the stored value differs. Two inner
 * classes handle profile-picture processing and quick-phrase edits, using the outer repos and
 * dialog state.
 */
package com.tallera.secure70.screens.settings

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.util.Patterns

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.theme.ThemeOptions
import com.tallera.common.utils.getExifRotation
import com.tallera.common.utils.rotateBitmap
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.utils.MsmCallback
import com.tallera.secure70.repositories.ContactImageRepo
import com.tallera.secure70.repositories.SettingsRepo
import com.tallera.secure70.utils.ChangePasscode
import com.tallera.secure70.utils.ChangePassword

import java.io.ByteArrayOutputStream
import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow

class SettingsViewModel(
    val loginResult: MutableStateFlow<LoginResult>,
    private val settingsRepo: SettingsRepo,
    private val contactImageRepo: ContactImageRepo,
    val theme: MutableStateFlow<Int>,
    private val lightDark: MutableStateFlow<ThemeOptions>,
    private val changePasscode: ChangePasscode,
    private val changePassword: ChangePassword
) : ViewModel() {

    /**
     * One dialog state is shared by every error handler below, so each error replaces whatever
     * that state already holds.
     */
    val dialogState = MsmDialogState()

    fun updateName(name: String, resetOnComplete: () -> Unit, setErrorText: (String) -> Unit) {
        // Only a zero-length name is rejected here, so a name of only spaces still reaches the
        // repo; a rejected name never calls the repo and never runs resetOnComplete.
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
        // An empty string skips the pattern check and is sent to the repo as is; a non-empty value
        // such as "abc" fails EMAIL_ADDRESS and stops here.
        if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            setErrorText("Email is invalid")
        } else {
            settingsRepo.updateContactEmail(
                email = email,
                onComplete = resetOnComplete
            )
        }
    }

    fun updatePhoneNumber(phoneNumber: String, resetOnComplete: () -> Unit) {
        settingsRepo.updateContactPhoneNumber(phoneNumber = phoneNumber, onComplete = resetOnComplete)
    }

    fun updateNotificationInterval(interval: Int, resetOnComplete: () -> Unit) {
        settingsRepo.updateContactNotificationInterval(
            interval = interval,
            onError = updateNotificationIntervalError(),
            onComplete = resetOnComplete
        )
    }

    /**
     * Builds a handler that returns true only for ExceedsLimit, after showing it in the dialog;
     * any other code returns false, marking it as not handled to whoever calls resultCodeError.
     */
    private fun updateNotificationIntervalError() : MsmCallback.MsmError {
        return object : MsmCallback.MsmError {
            override fun resultCodeError(it: ResultCodes) : Boolean {
                var handled = true
                when (it) {
                    ResultCodes.ExceedsLimit -> {
                        dialogState.setDialogResultCode(
                            it,
                            null,
                            DialogButton("Ok"){
                                dialogState.dismiss()
                            }
                        )
                    }
                    else -> {
                        handled = false
                    }
                }
                return handled
            }
        }
    }

    fun updatePassword(oldPassword: String, newPassword: String, resetOnComplete: () -> Unit){
        changePassword.change(
            oldPassword = oldPassword,
            newPassword = newPassword,
            onError = setPasswordError(),
            onComplete = resetOnComplete
        )
    }

    /**
     * Unlike the notification handler, this one shows every result code in the dialog and does not
     * report whether it handled it.
     */
    private fun setPasswordError() : (it: ResultCodes) -> Unit {
        return {
            dialogState.setDialogResultCode(
                it,
                null,
                DialogButton("Ok"){dialogState.dismiss()}
            )
        }
    }

    fun updatePasscode(
        oldPasscode: String,
        newPasscode: String,
        resetOnComplete: () -> Unit,
        setErrorMessage: (String) -> Unit
    ) {
        // The success callback comes from settingsRepo.onSuccess wrapping resetOnComplete, while
        // failures go to the screen's inline text instead of the dialog.
        changePasscode.change(
            old = oldPasscode,
            newPasscode = newPasscode,
            onError = passcodeError(setErrorMessage),
            onSuccess = settingsRepo.onSuccess(resetOnComplete)
        )
    }

    /**
     * The message shown is the result code's own text.
     */
    private fun passcodeError(setErrorMessage: (String) -> Unit) : (it: ResultCodes) -> Unit {
        return { setErrorMessage(it.text) }
    }

    fun updateTheme(theme: Int, resetOnComplete: () -> Unit) {
        // Only the colour changes here; the current themeLight is read from loginResult and sent
        // back unchanged.
        settingsRepo.updateTheme(theme, loginResult.value.value.themeLight, resetOnComplete)
    }

    fun updateLightDark(value: ThemeOptions)
    {
        // The flow is set before the branch, so every value, including ones the when ignores,
        // reaches observers.
        lightDark.value = value
        when (value)
        {
            // The config is written only when the flag is currently false, which avoids a
            // redundant write.
            ThemeOptions.System -> if (!DataAccess.Config().usesSystemTheme) DataAccess.Config().usesSystemTheme = true
            ThemeOptions.Light, ThemeOptions.Dark -> {
                DataAccess.Config().usesSystemTheme = false
                // The enum's ordinal is compared directly with the stored themeLight, so the order
                // of the ThemeOptions constants decides what is saved; for example, a stored 1 and
                // a choice with ordinal 1 send nothing, and the current themeColor is kept.
                if (loginResult.value.value.themeLight != value.ordinal)
                    settingsRepo.updateTheme(loginResult.value.value.themeColor, value.ordinal){}
            }
            else -> {}
        }
    }

    /**
     * An inner class, so it reaches the outer view model's repos and dialogState.
     */
    inner class ContactPictureSettings : ContactImageController {
        override val contactImageRepo: ContactImageRepo
            get() = this@SettingsViewModel.contactImageRepo

        /**
         * Edge length in pixels of the square thumbnails built below.
         */
        private val maxSize = 500

        fun deleteContactPicture(onComplete: () -> Unit) {
            settingsRepo.deleteContactPicture(onComplete = { onComplete() })
        }

        fun getThumbnail(context: Context, uri: Uri) : Bitmap {
            val inStream = context.contentResolver.openInputStream(uri)
            // The whole image is read into memory because it is needed twice, once to copy into a
            // file for the EXIF lookup and once to decode.
            val inByteArray = inStream?.use {
                it.readBytes()
            }
            // getExifRotation works on a File, so the bytes are copied into a temporary file just
            // long enough to read the orientation.
            val tempfile = File.createTempFile("temp","pic")
            val rotation = try {
                inByteArray?.let {
                    tempfile.writeBytes(
                        it
                    )
                }
                getExifRotation(tempfile)
            } finally {
                // Deleted once the rotation is read, or when writing or reading it fails.
                tempfile.delete()
            }

            var bitmap = BitmapFactory.decodeByteArray(inByteArray, 0, inByteArray?.size ?: 0)
            bitmap = rotateBitmap(bitmap, rotation)
            // extractThumbnail scales and centre-crops to 500 by 500; for example, a 2000 by 1000
            // photo is scaled to 1000 by 500, and the middle 500 by 500 is kept.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, maxSize, maxSize)
            return compressThumbnail(bitmap)
        }

        /**
         * The caller's file is deleted here once decoded and its rotation read, so it cannot be
         * reused after this call.
         */
        fun getThumbnail(tempFile: File) : Bitmap {
            var bitmap = BitmapFactory.decodeFile(tempFile.path)
            bitmap = rotateBitmap(bitmap, getExifRotation(tempFile))
            tempFile.delete()
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, maxSize, maxSize)
            return compressThumbnail(bitmap)

        }

        /**
         * Runs the bitmap through JPEG encoding at quality 100 and decodes it back, so the
         * returned bitmap keeps the same dimensions but carries JPEG-encoded pixels.
         */
        private fun compressThumbnail(bitmap: Bitmap) : Bitmap {
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val byteArray = stream.toByteArray()
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        }

        fun saveNewContactPhoto(bitmap: Bitmap, onComplete: () -> Unit) {
            // Upload failures go through updateContactPictureError, which shows only
            // ContactPictureSizeExceeded in the dialog.
            settingsRepo.updateContactPicture(bitmap, onError = updateContactPictureError(), onComplete = {onComplete()})
        }
    }

    /**
     * Follows the same pattern as updateNotificationIntervalError: it returns true only for
     * ContactPictureSizeExceeded and false for every other code.
     */
    private fun updateContactPictureError() : MsmCallback.MsmError
    {
        return object : MsmCallback.MsmError {
            override fun resultCodeError(it: ResultCodes): Boolean {
                var handled = true
                when (it) {
                    ResultCodes.ContactPictureSizeExceeded -> {
                        dialogState.setDialogResultCode(
                            it,
                            null,
                            DialogButton("Ok"){dialogState.dismiss()}
                        )
                    }
                    else -> {
                        handled = false
                    }
                }
                return handled
            }
        }
    }

    /**
     * Each method passes its arguments straight to the repo and performs no local checks.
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
            settingsRepo.updatePersonalQuickPhrase(
                responseId = responseId,
                orderId = orderId,
                text = text,
                onComplete = resetOnComplete
            )
        }
    }

    companion object{
        fun factory(
            loginResult: MutableStateFlow<LoginResult>,
            settingsRepo: SettingsRepo,
            contactImageRepo: ContactImageRepo,
            theme: MutableStateFlow<Int>,
            lightDark: MutableStateFlow<ThemeOptions>,
            changePasscode: ChangePasscode,
            changePassword: ChangePassword

        ): ViewModelProvider.Factory {
            // The factory ignores modelClass and always builds a SettingsViewModel, so the
            // unchecked cast matches only when that class is the one requested.
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return SettingsViewModel(
                        loginResult = loginResult,
                        settingsRepo = settingsRepo,
                        contactImageRepo = contactImageRepo,
                        theme = theme,
                        lightDark = lightDark,
                        changePasscode = changePasscode,
                        changePassword = changePassword
                    ) as T
                }
            }
        }
    }
}
