/*
 * Role lookups by id over a list, or over a StateFlow's current value that the StateFlow overloads
 * read once and pass on.
 */
@file:JvmName("RoleKt")

package com.tallera.secure70.networking.resultClasses

import kotlinx.coroutines.flow.StateFlow

/**
 * Returns the first match, so later duplicates are ignored; null if none matches.
 */
fun List<Role>.getRole(roleId: Int): Role? {
    return this.firstOrNull { it.roleId == roleId }
}

fun List<Role>.getRoleName(roleId: Int): String {
    // Falls back to "Unknown Role" when no role has this id.
    return this.getRole(roleId)?.roleName ?: "Unknown Role"
}

fun StateFlow<List<Role>>.getRole(roleId: Int): Role? = value.getRole(roleId)

fun StateFlow<List<Role>>.getUserRoles(userRoleIds: List<Int>): List<Role> {
    return value.filter { userRoleIds.contains(it.roleId) }
}

fun StateFlow<List<Role>>.getRoleName(roleId: Int): String = value.getRoleName(roleId)
