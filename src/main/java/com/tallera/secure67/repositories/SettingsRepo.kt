/*
 * SettingsRepo sends changes to the signed-in account's settings as queued network requests:
 * contact name, email, phone, notification interval, picture, and personal quick phrases. Each
 * public method builds one request object from a success callback, an optional error handler, the
 * shared RequestQueue, a true flag and account.license, then calls addToQueue. Both callback
 * factories ignore the response body and hand the caller's onComplete to getLoginInfo with
 * usingPreviousCredentials set to true, rather than calling it directly. Only updateContactName
 * supplies an error handler; every other method passes null.
 */
package com.tallera.secure67.repositories

import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.requests.DeleteContactPicture
import com.tallera.secure67.networking.requests.DeletePersonalQuickPhrase
import com.tallera.secure67.networking.requests.NewPersonalQuickPhrase
import com.tallera.secure67.networking.requests.ReorderPersonalQuickPhrase
import com.tallera.secure67.networking.requests.UpdateContactEmail
import com.tallera.secure67.networking.requests.UpdateContactName
import com.tallera.secure67.networking.requests.UpdateContactPhone
import com.tallera.secure67.networking.requests.UpdateContactPicture
import com.tallera.secure67.networking.requests.UpdateNotificationInterval
import com.tallera.secure67.networking.requests.UpdatePersonalQuickPhrase
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.responseClasses.QuickPhrasesResult
import com.tallera.secure67.networking.utils.MsmCallback

class SettingsRepo(
    val account: Account,
    private val requestQueue: RequestQueue,
    private val getLoginInfo: (usingPreviousCredentials: Boolean, () -> Unit) -> Unit,
) {
    /**
     * Builds a new callback on each call. The EmptyResult is discarded, and whether and when
     * onComplete runs is left to getLoginInfo.
     */
    fun onSuccess(onComplete: () -> Unit): MsmCallback.Success<EmptyResult> = object : MsmCallback.Success<EmptyResult> {
        override fun onSuccess(it: EmptyResult) {
            getLoginInfo(true, onComplete)
        }
    }

    fun updateContactName(
        name: String,
        onComplete: () -> Unit,
        setErrorText: (String) -> Unit
    ) {
        // Handles only the two name-specific result codes, showing their text through setErrorText
        // and returning true. Returning false for any other code marks it as not handled here.
        val e = object : MsmCallback.MsmError {
            override fun resultCodeError(it: ResultCodes): Boolean {
                return when (it) {
                    ResultCodes.DuplicateContactName,
                    ResultCodes.InvalidContactUsername-> {
                        setErrorText(it.text)
                        true
                    }
                    else -> false
                }
            }
        }

        UpdateContactName(onSuccess(onComplete), e, requestQueue, true, account.license, name).addToQueue()
    }

    fun updateContactEmail(email: String, onComplete: () -> Unit) {
        // Email, phone and interval updates pass null as the error handler, so no result code gets
        // field-specific handling in this class. Success follows the same getLoginInfo path.
        UpdateContactEmail(onSuccess(onComplete), null, requestQueue, true, account.license, email).addToQueue()
    }

    fun updateContactPhoneNumber(phoneNumber: String, onComplete: () -> Unit) {
        UpdateContactPhone(onSuccess(onComplete), null, requestQueue, true, account.license, phoneNumber).addToQueue()
    }

    fun updateContactNotificationInterval(interval: Int, onComplete: () -> Unit) {
        UpdateNotificationInterval(onSuccess(onComplete), null, requestQueue, true, account.license, interval).addToQueue()
    }

    /**
     * Same flow as onSuccess but typed for QuickPhrasesResult. The returned phrase data is
     * ignored, so the four quick-phrase methods differ only in the request they queue.
     */
    private fun quickPhraseSuccess(onComplete: () -> Unit): MsmCallback.Success<QuickPhrasesResult> = object : MsmCallback.Success<QuickPhrasesResult> {
        override fun onSuccess(it: QuickPhrasesResult) {
            getLoginInfo(true, onComplete)
        }
    }

    fun deleteQuickPhrase(
        responseId: Int,
        onComplete: () -> Unit,
    ) {
        DeletePersonalQuickPhrase(quickPhraseSuccess(onComplete), null, requestQueue, true, account.license, responseId).addToQueue()
    }

    fun newPersonalQuickPhrase(
        text: String,
        onComplete: () -> Unit,
    ) {
        NewPersonalQuickPhrase(quickPhraseSuccess(onComplete), null, requestQueue, true, account.license, 0, text).addToQueue()
    }

    fun reorderPersonalQuickPhrase(
        responseIds: List<Int>,
        onComplete: () -> Unit,
    ) {
        // The id list is passed through unchanged. This class does no check for duplicates or an
        // empty list.
        ReorderPersonalQuickPhrase(quickPhraseSuccess(onComplete), null, requestQueue, true, account.license, responseIds).addToQueue()
    }

    fun updatePersonalQuickPhrase(
        responseId: Int,
        orderId: Int,
        text: String,
        onComplete: () -> Unit,
    ) {
        UpdatePersonalQuickPhrase(quickPhraseSuccess(onComplete), null, requestQueue, true, account.license, responseId, orderId, text).addToQueue()
    }

    fun deleteContactPicture(
        onComplete: () -> Unit,
    ) {
        DeleteContactPicture(onSuccess(onComplete), null, requestQueue, true, account.license).addToQueue()
    }

    fun updateContactPicture(
        base64: String,
        onComplete: () -> Unit,
    ) {
        // The base64 string is forwarded as-is. This class does no encoding, decoding or size
        // check.
        UpdateContactPicture(onSuccess(onComplete), null, requestQueue, true, account.license, base64).addToQueue()
    }
}
