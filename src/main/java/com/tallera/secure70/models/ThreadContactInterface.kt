/*
 * Ids of a thread participant; isRole is true for any roleId except -1.
 */
package com.tallera.secure70.models

interface ThreadContactInterface {
    fun isRole() = roleId != -1
    val roleId: Int
    val contactId: Int
}
