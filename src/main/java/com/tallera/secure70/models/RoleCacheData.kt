/*
 * Pairs a role list with a version number for caching.
 */
package com.tallera.secure70.models

import com.tallera.secure70.networking.resultClasses.Role

data class RoleCacheData(
    val roles: List<Role>,
    val rolesVersion: Int
) {}
