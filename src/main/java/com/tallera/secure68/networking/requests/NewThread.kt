/*
 * Starts a new thread with recipients, priority and attachments. Instead of a typed body, it
 * overrides ThreadRequest's makeBody: every field goes into a keyed map, and AttachmentRequestBody
 * turns that map into the OkHttp RequestBody. It exposes the caller's attachmentsSize through the
 * base class property.
 */
package com.tallera.secure68.networking.requests

import android.net.Uri
import com.tallera.common.utils.replaceEscapeCharacters
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.base.ThreadRequest
import com.tallera.secure68.networking.responseClasses.NewThreadResult
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.networking.utils.attachmentUtils.AttachmentRequestBody
import okhttp3.RequestBody

class NewThread( override val onSuccess: MsmCallback.Success<NewThreadResult>,
                 override val onError: MsmCallback.MsmError?,
                 override val requestQueue: RequestQueue,
                 override val showLoading: Boolean,
                 private val license:String,
                 private val threadType:Int,
                 private val subject:String,
                 private val message:String,
                 private val contactIDs:List<Int>,
                 private val contactNames:List<String>,
                 private val priority:Int,
                 private val attachmentFileNames:List<String>,
                 private val base64attachmentThumbnails:List<String>,
                 private val base64attachmentFiles:List<Uri>,
                 private val fileTypes:List<Int>,
                 override val attachmentsSize:Long
):ThreadRequest<NewThreadResult>(){
    override val type: Class<NewThreadResult>
        get() = NewThreadResult::class.java

    override val urlEndpoint: String
        get() = "NewThread"

    override fun makeBody(): RequestBody{
        // A HashMap does not keep insertion order, so nothing can rely on the order of the puts
        // below. The keys are the field names that get sent, so renaming one changes the request.
        val multiPartMap: MutableMap<String, Any> = HashMap()
        multiPartMap["token"] = requestQueue.token.tokenValue()
        multiPartMap["transactionId"] = transactionId


        multiPartMap["license"] = license
        multiPartMap["threadType"] = threadType
        multiPartMap["subject"] = subject.replaceEscapeCharacters()
        // The subject and the message have escape characters replaced; names go out as given.
        multiPartMap["message"] = message.replaceEscapeCharacters()
        // Each list is copied into an array before it goes into the map; an empty list gives an
        // empty array, not a missing key.
        multiPartMap["contactIDs"] = contactIDs.toTypedArray()
        multiPartMap["contactNames"] = contactNames.toTypedArray()
        multiPartMap["priority"] = priority

        multiPartMap["attachmentFileNames"] = attachmentFileNames.toTypedArray()
        multiPartMap["base64attachmentThumbnails"] = base64attachmentThumbnails.toTypedArray()
        // Despite the key name, these values are the Uris as passed in; this method does no base64
        // encoding.
        multiPartMap["base64attachmentFiles"] = base64attachmentFiles.toTypedArray()
        multiPartMap["fileTypes"] = fileTypes.toTypedArray()

        return AttachmentRequestBody(multiPartMap)
    }
}
