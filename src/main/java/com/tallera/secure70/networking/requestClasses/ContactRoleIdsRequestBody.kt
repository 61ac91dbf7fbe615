/*
 * Immutable data class pairing a list of contact ids with a list of role ids.
 */
package com.tallera.secure70.networking.requestClasses

data class ContactRoleIdsRequestBody(
    val contactIds: List<Int>,
    val roleIds: List<Int>
)
