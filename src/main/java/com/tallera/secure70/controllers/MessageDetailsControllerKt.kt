/*
 * Deduplicates message info entries. It keeps the first entry for each role id other than -1, then
 * appends every entry whose isRole() is false.
 */
@file:JvmName("MessageDetailsControllerKt")

package com.tallera.secure70.controllers

import com.tallera.secure70.networking.resultClasses.MessageInfo

fun List<MessageInfo>.removeDuplicates(): List<MessageInfo> {
    val listWithoutDuplicates = distinctBy { it.roleId }

    val listOfRoles = listWithoutDuplicates.filter { it.roleId != -1 }
    // Non-role entries come from the original list rather than the deduplicated one, so entries
    // that share a role id are not collapsed.
    val ListOfContact = this@removeDuplicates.filter { !it.isRole() }
    return  listOfRoles + ListOfContact
}
