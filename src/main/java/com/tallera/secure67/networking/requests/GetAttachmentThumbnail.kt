/*
 * Requests a thumbnail image of a single attachment. It uses the same GetAttachmentRequestBody as
 * GetAttachment but a different endpoint, and it keeps the default timeout and attempt settings.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.GetAttachmentRequestBody
import com.tallera.secure67.networking.responseClasses.GetAttachmentThumbnailResult
import com.tallera.secure67.networking.utils.MsmCallback

/**
 * Method name:  GetAttachmentThumbnail
 * Description:  The GetAttachmentThumbnail method allows a user to get a thumbnail image of an attachment.
 */
class GetAttachmentThumbnail(
  override val onSuccess: MsmCallback.Success<GetAttachmentThumbnailResult>,
  override val onError: MsmCallback.MsmError?,
  override val requestQueue: RequestQueue,
  override val showLoading: Boolean,
  private val license: String,
  private val attachmentId: Int
) : SessionableRequest<GetAttachmentThumbnailResult>() {
  /**
   * The response is deserialized into this class.
   */
  override val type = GetAttachmentThumbnailResult::class.java
  override val urlEndpoint = "GetAttachmentThumbnail"
  /**
   * Built on each call, so the token is read at send time; attachmentId selects which attachment's
   * thumbnail is returned.
   */
  override fun body() = GetAttachmentRequestBody(
    requestQueue.token.tokenValue(),
    transactionId,
    license,
    attachmentId
  )
}
