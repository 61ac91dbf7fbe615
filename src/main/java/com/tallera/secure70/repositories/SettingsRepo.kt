/*
 * Sends the signed-in user's settings changes (contact name, email, phone number, notification
 * interval, theme, picture and personal quick phrases) through a shared RequestQueue. Each method
 * enqueues one SettingsService call with the loading flag set to true. On success, the reply body
 * is ignored and the injected getLoginInfo function is called with loading true and the caller's
 * onComplete. The caller therefore learns of completion only through that refresh. Error handling
 * is per call: most calls pass null, updateContactName uses its own handler, and a few take the
 * caller's.
 */
package com.tallera.secure70.repositories

import android.graphics.Bitmap
import com.tallera.common.enums.ResultCodes
import com.tallera.common.utils.compressBitmapToSize
import com.tallera.secure70.networking.base.RequestQueue
import com.tallera.secure70.networking.requestClasses.DeleteQuickPhraseRequestBody
import com.tallera.secure70.networking.requestClasses.NewQuickPhraseRequestBody
import com.tallera.secure70.networking.requestClasses.NewValueIntRequestBody
import com.tallera.secure70.networking.requestClasses.NewValueStringRequestBody
import com.tallera.secure70.networking.requestClasses.ReorderQuickPhraseRequestBody
import com.tallera.secure70.networking.requestClasses.UpdateContactThemeRequestBody
import com.tallera.secure70.networking.requestClasses.UpdateQuickPhraseRequestBody
import com.tallera.secure70.networking.resultClasses.QuickPhrasesResult
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.services.SettingsService
import com.tallera.secure70.networking.utils.MsmCallback
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * getLoginInfo is supplied by the owner and receives a loading flag and a done callback. Every
 * success path here passes onComplete through it as done instead of calling onComplete directly.
 */
class SettingsRepo(
    private val requestQueue: RequestQueue,
    private val getLoginInfo: (loading: Boolean, done: () -> Unit) -> Unit
) {

    /**
     * Created once from the queue, so every method enqueues calls on the same service instance.
     */
    private val settingsService = requestQueue.createService(SettingsService::class.java)

    /**
     * Shared by every call that answers with a ResultCodeResult. A fresh callback is built per
     * request so that each one carries its own onComplete.
     */
    fun onSuccess(onComplete: () -> Unit): MsmCallback.Success<ResultCodeResult> =
        object : MsmCallback.Success<ResultCodeResult> {
            override fun onSuccess(result: ResultCodeResult) {
                // The result is ignored. Success only starts a login-info refresh, with loading
                // shown, that is handed onComplete.
                getLoginInfo(true, onComplete)
            }
        }

    fun updateContactName(
        name: String,
        onComplete: () -> Unit,
        setErrorText: (String) -> Unit
    ) {
        // The only call here whose error callback inspects specific result codes. See
        // updateContactError.
        requestQueue.addToQueue(
            onSuccess(onComplete),
            updateContactError(setErrorText),
            settingsService.updateContactName(
                NewValueStringRequestBody(
                    newValue = name
                )
            ),
            true
        )
    }

    /**
     * Built per request so that each one holds its own setErrorText target.
     */
    private fun updateContactError(setErrorText: (String) -> Unit) = object : MsmCallback.MsmError {
        override fun resultCodeError(resultCode: ResultCodes): Boolean {
            // For DuplicateContactName or InvalidContactUsername, the code's text is passed to
            // setErrorText and true is returned. Every other code returns false without touching
            // the error text.
            return when (resultCode) {
                ResultCodes.DuplicateContactName, ResultCodes.InvalidContactUsername -> {
                    setErrorText(resultCode.text)
                    true
                }

                else -> false
            }
        }
    }

    fun updateContactEmail(
        email: String,
        onComplete: () -> Unit
    ) {
        // A null error callback leaves failures to whatever RequestQueue does when no handler is
        // given.
        requestQueue.addToQueue(
            onSuccess(onComplete),
            null,
            settingsService.updateContactEmail(
                NewValueStringRequestBody(
                    newValue = email
                )
            ),
            true
        )
    }

    fun updateContactPhoneNumber(
        phoneNumber: String,
        onComplete: () -> Unit,
    ) {
        requestQueue.addToQueue(
            onSuccess(onComplete),
            null,
            settingsService.updateContactPhoneNumber(
                NewValueStringRequestBody(
                    newValue = phoneNumber
                )
            ),
            true
        )
    }

    fun updateContactNotificationInterval(
        interval: Int,
        onError: MsmCallback.MsmError,
        onComplete: () -> Unit
    ) {
        // The interval goes to the server unchanged as an Int, and failures go to the caller's
        // onError.
        requestQueue.addToQueue(
            onSuccess(onComplete),
            onError,
            settingsService.updateContactIntervalSeconds(
                NewValueIntRequestBody(
                    newValue = interval
                )
            ),
            true
        )
    }

    fun updateTheme(
        color: Int,
        light: Int,
        onComplete: () -> Unit
    ) {
        // Both theme values are sent together in one body, so a change to one is always sent with
        // the other.
        requestQueue.addToQueue(
            onSuccess(onComplete),
            null,
            settingsService.updateContactTheme(
                UpdateContactThemeRequestBody(
                    newColor = color,
                    newLight = light
                )
            ),
            true
        )
    }

    /**
     * Same refresh-then-complete path as onSuccess, but typed for the QuickPhrasesResult that
     * every quick-phrase call returns; that result is also ignored.
     */
    private fun quickPhraseSuccess(onComplete: () -> Unit) =
        object : MsmCallback.Success<QuickPhrasesResult> {
            override fun onSuccess(result: QuickPhrasesResult) {
                getLoginInfo(true, onComplete)
            }
        }

    fun deleteQuickPhrase(responseId: Int, onComplete: () -> Unit) {
        return requestQueue.addToQueue(
            quickPhraseSuccess(onComplete),
            null,
            settingsService.deletePersonalQuickPhrase(
                DeleteQuickPhraseRequestBody(
                    responseId = responseId
                )
            ),
            true
        )
    }

    fun newPersonalQuickPhrase(text: String, onComplete: () -> Unit) {
        // orderId is always sent as 0, so any placement of the new phrase is left to the server.
        return requestQueue.addToQueue(
            quickPhraseSuccess(onComplete),
            null,
            settingsService.newPersonalQuickPhrase(
                NewQuickPhraseRequestBody(
                    orderId = 0,
                    text = text
                )
            ),
            true
        )
    }

    fun reorderPersonalQuickPhrase(responseIds: List<Int>, onComplete: () -> Unit) {
        // The whole list of ids goes in one body under the field named responseId; its order is
        // the order the caller supplies.
        return requestQueue.addToQueue(
            quickPhraseSuccess(onComplete),
            null,
            settingsService.reorderPersonalQuickPhrase(
                ReorderQuickPhraseRequestBody(
                    responseId = responseIds
                )
            ),
            true
        )
    }

    /**
     * responseId names the phrase to change.
     */
    fun updatePersonalQuickPhrase(
        responseId: Int,
        orderId: Int,
        text: String,
        onComplete: () -> Unit
    ) {
        // Both orderId and text are sent as given, so callers must pass the current values for any
        // field they do not mean to change.
        return requestQueue.addToQueue(
            quickPhraseSuccess(onComplete),
            null,
            settingsService.updatePersonalQuickPhrase(
                UpdateQuickPhraseRequestBody(
                    responseId = responseId,
                    orderId = orderId,
                    text = text
                )
            ),
            true
        )
    }

    /**
     * No body is sent. Success reuses the ResultCodeResult refresh path, and the function returns
     * whatever addToQueue returns.
     */
    fun deleteContactPicture(onComplete: () -> Unit) =
        requestQueue.addToQueue(
            onSuccess(onComplete),
            null,
            settingsService.deleteContactPicture(),
            true
        )

    fun updateContactPicture(bitmap: Bitmap, onError: MsmCallback.MsmError, onComplete: () -> Unit) {
        // The bitmap is compressed with a size argument of 100 × 1024 = 102,400 before upload. The
        // result becomes an OkHttp body with no media type given, and compression runs on the
        // calling thread before the call is enqueued.
        requestQueue.addToQueue(
            onSuccess(onComplete),
            onError,
            settingsService.updateContactPicture(
                body = compressBitmapToSize(bitmap, 100L * 1024L).toRequestBody()
            ),
            true
        )
    }
}
