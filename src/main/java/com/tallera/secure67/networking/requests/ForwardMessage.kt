/*
 * Builds the ForwardMessage call, which forwards a message into a new thread and expects a
 * NewThreadResult back. makeBody collects the thread settings, recipients and attachment data into
 * a map keyed by parameter name. It then wraps that map in an AttachmentRequestBody. The token is
 * read from requestQueue each time makeBody runs, so the body carries whatever token is current at
 * that moment.
 */
package com.tallera.secure67.networking.requests

import android.net.Uri

import com.tallera.common.utils.replaceEscapeCharacters
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.ThreadRequest
import com.tallera.secure67.networking.responseClasses.NewThreadResult
import com.tallera.secure67.networking.utils.MsmCallback
import com.tallera.secure67.networking.utils.attachmentUtils.AttachmentRequestBody

import okhttp3.RequestBody

/**
 * Method name:  ForwardMessage
 * Description:  Forwards a message to a new thread.
 */
class ForwardMessage(
  override val onSuccess: MsmCallback.Success<NewThreadResult>,
  override val onError: MsmCallback.MsmError?,
  override val requestQueue: RequestQueue,
  override val showLoading: Boolean,
  private val license: String,
  private val threadType: Int,
  private val subject: String,
  private val message: String,
  private val contactIDs: List<Int>,
  private val contactNames: List<String>,
  private val priority: Int,
  private val attachmentFileNames: List<String>,
  private val base64attachmentThumbnails: List<String>,
  private val base64attachmentFiles: List<Uri>,
  private val fileTypes: List<Int>,
  private val copyAttachmentIds: List<Int>,
  override val attachmentsSize: Long
) : ThreadRequest<NewThreadResult>() {
  override val type = NewThreadResult::class.java
  override val urlEndpoint = "ForwardMessage"
  override fun makeBody(): RequestBody {
    val parameters = HashMap<String, Any>()
    parameters["token"] = requestQueue.token.tokenValue()
    parameters["transactionId"] = transactionId
    parameters["license"] = license
    parameters["threadType"] = threadType
    parameters["subject"] = subject.replaceEscapeCharacters()
    // Escape characters are replaced in the subject and the message. Contact names are sent as
    // given.
    parameters["message"] = message.replaceEscapeCharacters()
    // toTypedArray turns each list into an array before storing it, so every list-valued parameter
    // is held in the map as an array rather than a List.
    parameters["contactIDs"] = contactIDs.toTypedArray()
    parameters["contactNames"] = contactNames.toTypedArray()
    parameters["priority"] = priority
    parameters["attachmentFileNames"] = attachmentFileNames.toTypedArray()
    parameters["base64attachmentThumbnails"] = base64attachmentThumbnails.toTypedArray()
    // Despite the base64 name, these are Uri values; the map is typed Any, so they reach
    // AttachmentRequestBody unconverted.
    parameters["base64attachmentFiles"] = base64attachmentFiles.toTypedArray()
    parameters["fileTypes"] = fileTypes.toTypedArray()
    // The key is spelled copyAttachmentIDs, unlike the property's copyAttachmentIds; only the key
    // string ends up in the body.
    parameters["copyAttachmentIDs"] = copyAttachmentIds.toTypedArray()

    return AttachmentRequestBody(parameters)
  }
}
