package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.LicenseRequestBody
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.utils.MsmCallback

/**
 * Method name:  EnableNotifications
 * Description:  The EnableNotifications method allows a user to set up the device to receive their
 *               push notifications.
 */
class EnableNotifications(
  override val onSuccess: MsmCallback.Success<EmptyResult>,
  override val onError: MsmCallback.MsmError?,
  override val requestQueue: RequestQueue,
  override val showLoading: Boolean,
  private val license: String
) : SessionableRequest<EmptyResult>() {
  override val type: Class<EmptyResult> = EmptyResult::class.java
  override val urlEndpoint: String = "EnableNotifications"
  /**
   * The token value is read each time the body is built, not when this request is constructed.
   * Only the token, this request's transaction id and the license are sent.
   */
  override fun body(): LicenseRequestBody = LicenseRequestBody(
    requestQueue.token.tokenValue(),
    transactionId,
    license
  )
}
