/*
 * Fetches the details of one contact, identified by contactId within a license. The reply is read
 * as a GetContactResult.
 */
package com.tallera.secure67.networking.requests

import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.base.SessionableRequest
import com.tallera.secure67.networking.requestClasses.ContactIdRequestBody
import com.tallera.secure67.networking.responseClasses.GetContactResult
import com.tallera.secure67.networking.utils.MsmCallback

/**
 * Method name:  GetContact
 * Description:  The GetContact method serves as a means to get the information associated with a contact.
 */
class GetContact(
  override val onSuccess: MsmCallback.Success<GetContactResult>,
  override val onError: MsmCallback.MsmError?,
  override val requestQueue: RequestQueue,
  override val showLoading: Boolean,
  private val license: String,
  private val contactId: Int
) : SessionableRequest<GetContactResult>() {
  /**
   * Declared var, so unlike the sibling requests it can be reassigned after construction.
   */
  override var type = GetContactResult::class.java
  override val urlEndpoint = "GetContact"
  /**
   * ContactIdRequestBody adds contactId to the token, transactionId and license, and the token is
   * read when body is called.
   */
  override fun body() = ContactIdRequestBody(
    requestQueue.token.tokenValue(),
    transactionId,
    license,
    contactId
  )
}
