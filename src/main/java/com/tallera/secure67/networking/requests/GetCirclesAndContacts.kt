/*
 * Fetches the circles and contacts belonging to a license. It sends the same LicenseRequestBody as
 * EnableNotifications and reads the reply as a GetCirclesAndContactsResult.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.LicenseRequestBody
import com.tallera.secure67.networking.responseClasses.GetCirclesAndContactsResult
import com.tallera.secure67.networking.utils.MsmCallback

/**
 * Method name:  GetCirclesAndContacts
 * Description:  The GetCirclesAndContacts method is used to get the circles and contacts for the license.
 */
class GetCirclesAndContacts(
  override val onSuccess: MsmCallback.Success<GetCirclesAndContactsResult>,
  override val onError: MsmCallback.MsmError?,
  override val requestQueue: RequestQueue,
  override val showLoading: Boolean,
  private val license: String
) : SessionableRequest<GetCirclesAndContactsResult>() {
  /**
   * The class the response is deserialized into.
   */
  override val type = GetCirclesAndContactsResult::class.java
  override val urlEndpoint = "GetCirclesAndContacts"
  /**
   * Carries only the token, transactionId and license, with no other filter, so the reply covers
   * the whole license.
   */
  override fun body() = LicenseRequestBody(
    requestQueue.token.tokenValue(),
    transactionId,
    license
  )
}
