/*
 * Downloads the full contents of one attachment. The request sends the token, transactionId,
 * license and attachmentId. toObject reads the response as a stream through JsonInputParser, which
 * fills a map keyed by JSON paths such as ".d.Value". That map is then converted into a
 * GetAttachmentResult. If parsing throws, the cached file for this fileName and attachmentId is
 * deleted before the error propagates.
 */
package com.tallera.secure67.networking.requests

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.caches.AttachmentCache
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.GetAttachmentRequestBody
import com.tallera.secure67.networking.responseClasses.GetAttachmentData
import com.tallera.secure67.networking.responseClasses.GetAttachmentResult
import com.tallera.secure67.networking.utils.MsmCallback
import com.tallera.secure67.networking.utils.attachmentUtils.JsonInputParser
import com.tallera.secure67.networking.utils.attachmentUtils.JsonInputParserStream

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

/**
 * Method name:  GetAttachment
 * Description:  The GetAttachment method allows a user to get the entire contents
 *               of an attachment.
 */
class GetAttachment(
  override val onSuccess: MsmCallback.Success<GetAttachmentResult>,
  override val onError: MsmCallback.MsmError?,
  override val showLoading: Boolean,
  private val license: String,
  private val attachmentId: Int,
  private val fileName: String,
  override val requestQueue: RequestQueue
) : SessionableRequest<GetAttachmentResult>() {
  /**
   * 30 seconds, stored as 30000 milliseconds.
   */
  override val timeout: Long = TimeUnit.SECONDS.toMillis(30)
  override val maxAttempts: Int = 1
  override val type = GetAttachmentResult::class.java
  override val urlEndpoint = "GetAttachment"
  override fun body() = GetAttachmentRequestBody(
    requestQueue.token.tokenValue(),
    transactionId,
    license,
    attachmentId
  )
  override fun ResponseBody.toObject(): GetAttachmentResult {
    // use closes the buffered reader whether parsing finishes or throws.
    val values = charStream().buffered().use {
      JsonInputParserStream(it).also { stream ->
        try {
          // The same license, fileName and attachmentId identify the cache file that the catch
          // block deletes.
          JsonInputParser(stream, attachmentId, fileName, license).parse()
        } catch (e: Exception) {
          // Drop the partially written attachment file
          AttachmentCache(license).getAttachmentFile(fileName, attachmentId)?.delete()
          // Rethrown so the caller still sees the original failure after cleanup.
          throw e
        }
      }.values
    }
    // The casts sit outside the try, so a missing or mistyped value throws here without deleting
    // the file. A ResultCode that matches no ResultCodes entry maps to Undefined.
    val data = GetAttachmentData(
      values[".d.__type"] as String,
      values[".d.Value"] as File,
      values[".d.attachID"] as Int,
      values[".d.ErrorMessage"] as String,
      (values[".d.ResultCode"] as Int).let { code ->
        ResultCodes.values().find { it.code == code } ?: ResultCodes.Undefined
      })

    return GetAttachmentResult(data)
  }
}
