/*
 * Request body for the newer count call: license and contact ID.
 */
package com.tallera.common.getMessageCount

data class GetMessageCountBody(
    val license: String,
    val contactID: Int
)
