/*
 * Sends account-settings change requests for one account: contact name, email, phone, notification
 * interval, theme, picture and personal quick phrases. Each public method builds a request with
 * the account's license, the shared queue and a success callback, then queues it. The two callback
 * factories, onSuccess and quickPhraseSuccess, both ignore the response and call
 * getLoginInfo(true, onComplete). As a result, the caller's onComplete runs after the login info
 * is reloaded rather than when the response itself arrives. Only updateContactName supplies an
 * error handler; every other method passes null.
 */
package com.tallera.secure68.repositories

import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.requests.DeleteContactPicture
import com.tallera.secure68.networking.requests.DeletePersonalQuickPhrase
import com.tallera.secure68.networking.requests.NewPersonalQuickPhrase
import com.tallera.secure68.networking.requests.ReorderPersonalQuickPhrase
import com.tallera.secure68.networking.requests.UpdateContactEmail
import com.tallera.secure68.networking.requests.UpdateContactName
import com.tallera.secure68.networking.requests.UpdateContactPhone
import com.tallera.secure68.networking.requests.UpdateContactPicture
import com.tallera.secure68.networking.requests.UpdateContactTheme
import com.tallera.secure68.networking.requests.UpdateNotificationInterval
import com.tallera.secure68.networking.requests.UpdatePersonalQuickPhrase
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.responseClasses.QuickPhrasesResult
import com.tallera.secure68.networking.utils.MsmCallback

class SettingsRepo(
    private val account: Account,
    private val requestQueue: RequestQueue,
    private val getLoginInfo: (Boolean, () -> Unit) -> Unit
) {
    /**
     * Returns the same Account instance this repo holds, not a copy made here.
     */
    fun getAccount() : Account {
        return account
    }

    /**
     * This is the success callback for every request whose response type is EmptyResult. It is
     * public, unlike quickPhraseSuccess.
     */
    fun onSuccess(onComplete: () -> Unit): MsmCallback.Success<EmptyResult> {
        return object : MsmCallback.Success<EmptyResult> {
            override fun onSuccess(data: EmptyResult) {
                getLoginInfo.invoke(true, onComplete)
            }
        }
    }

    fun updateContactName(name: String, onComplete: () -> Unit, setErrorText: (String) -> Unit) {
        // For DuplicateContactName or InvalidContactUsername, the code's text is passed to
        // setErrorText and true is returned to mark it handled. Any other code returns false,
        // reporting it as not handled here.
        val onError = object : MsmCallback.MsmError {
            override fun resultCodeError(resultCode: ResultCodes): Boolean {
                when (resultCode) {
                    ResultCodes.DuplicateContactName,
                    ResultCodes.InvalidContactUsername -> {
                        setErrorText.invoke(resultCode.text)
                        return true
                    }
                    else -> return false
                }
            }
        }

        val updateContactName = UpdateContactName(
            onSuccess = onSuccess(onComplete),
            onError = onError,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            name = name
        )
        updateContactName.addToQueue()
    }

    fun updateContactEmail(email: String, onComplete: () -> Unit) {
        // The email string is forwarded as given; no format check happens in this method.
        val updateContactEmail = UpdateContactEmail(
            onSuccess = onSuccess(onComplete),
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            email = email
        )
        updateContactEmail.addToQueue()
    }

    fun updateContactPhoneNumber(phoneNumber: String, onComplete: () -> Unit) {
        // The phone number is forwarded as given; no format check happens in this method.
        val updateContactPhoneNumber = UpdateContactPhone(
            onSuccess = onSuccess(onComplete),
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            phoneNumber = phoneNumber
        )
        updateContactPhoneNumber.addToQueue()
    }

    fun updateContactNotificationInterval(interval: Int, onComplete: () -> Unit) {
        // The interval is passed as the request's intervalSeconds argument without any conversion.
        val updateNotificationInterval = UpdateNotificationInterval(
            onSuccess = onSuccess(onComplete),
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            intervalSeconds = interval
        )
        updateNotificationInterval.addToQueue()
    }

    fun updateTheme(color: Int, light: Int, onComplete: () -> Unit) {
        // The color and light values are forwarded unchanged as two separate request fields.
        val updateContactTheme = UpdateContactTheme(
            onSuccess = onSuccess(onComplete),
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            color = color,
            light = light
        )
        updateContactTheme.addToQueue()
    }

    /**
     * This is a separate factory because these requests return QuickPhrasesResult instead of
     * EmptyResult. The returned phrase data is not read; success only triggers the login-info
     * refresh.
     */
    private fun quickPhraseSuccess(onComplete: () -> Unit): MsmCallback.Success<QuickPhrasesResult> {
        return object : MsmCallback.Success<QuickPhrasesResult> {
            override fun onSuccess(data: QuickPhrasesResult) {
                getLoginInfo.invoke(true, onComplete)
            }
        }
    }

    /**
     * responseId picks the phrase to delete. No local list is updated; the caller sees the change
     * only after the refresh.
     */
    fun deleteQuickPhrase(responseId: Int, onComplete: () -> Unit) {
        val deletePersonalQuickPhrase = DeletePersonalQuickPhrase(
            onSuccess = quickPhraseSuccess(onComplete),
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            responseId = responseId
        )
        deletePersonalQuickPhrase.addToQueue()
    }

    fun newPersonalQuickPhrase(text: String, onComplete: () -> Unit) {
        // orderId is always sent as 0 for a new phrase, so the text is the only caller input that
        // varies.
        val newPersonalQuickPhrase = NewPersonalQuickPhrase(
            onSuccess = quickPhraseSuccess(onComplete),
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            orderId = 0,
            text = text
        )
        newPersonalQuickPhrase.addToQueue()

    }

    fun reorderPersonalQuickPhrase(responseIds: List<Int>, onComplete: () -> Unit) {
        // The ids are sent in the list's own order. An empty list is forwarded as-is.
        val reorderPersonalQuickPhrase = ReorderPersonalQuickPhrase(
            onSuccess = quickPhraseSuccess(onComplete),
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            responseIds = responseIds
        )
        reorderPersonalQuickPhrase.addToQueue()
    }

    fun updatePersonalQuickPhrase(responseId: Int, orderId: Int, text: String, onComplete: () -> Unit) {
        // All three caller values are forwarded, so a changed orderId also moves the phrase along
        // with any change to its text.
        val updatePersonalQuickPhrase = UpdatePersonalQuickPhrase(
            onSuccess = quickPhraseSuccess(onComplete),
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            responseId = responseId,
            orderId = orderId,
            text = text
        )
        updatePersonalQuickPhrase.addToQueue()
    }

    fun deleteContactPicture(onComplete: () -> Unit) {
        // Only the license identifies what to delete; no picture id is sent.
        val deleteContactPicture = DeleteContactPicture(
            onSuccess = onSuccess(onComplete),
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license
        )
        deleteContactPicture.addToQueue()
    }

    fun updateContactPicture(base64: String, onComplete: () -> Unit) {
        // The caller must supply the image already base64-encoded. It is sent as base64file with
        // no checks in this method.
        val updateContactPicture = UpdateContactPicture(
            onSuccess = onSuccess(onComplete),
            onError = null,
            requestQueue = requestQueue,
            showLoading = true,
            license = account.license,
            base64file = base64
        )
        updateContactPicture.addToQueue()
    }
}
