/*
 * Keeps the role list both in a single cached file and in a StateFlow that observers collect.
 * Every change goes through putRoles, which writes the file and then publishes the list, so the
 * two stay in step. The version passed with each change is stored alongside the roles, and
 * getRoleVersion reads it back from disk.
 */
package com.tallera.secure70.caches

import com.tallera.secure70.models.RoleCacheData
import com.tallera.secure70.networking.resultClasses.Role

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RolesCache(
    license: String
) : TimedObjectCache<RoleCacheData>(
    license,
    "roles",
    60 * 8,
    10
){
    private val url = "rolesData"

    /**
     * Seeded from disk when the cache is constructed, or with an empty list when nothing is
     * stored.
     */
    private val _rolesFlow =
        MutableStateFlow(getRoles()?.roles ?: listOf())
    val rolesFlow: StateFlow<List<Role>> =
        _rolesFlow.asStateFlow()

    fun getRoleVersion() = getRoles()?.rolesVersion

    private fun getRoles() = getObject(url, RoleCacheData::class.java)

    fun putRoles(
        roles: List<Role>,
        version: Int
    ) {
        val data = RoleCacheData(
            roles = roles,
            rolesVersion = version
        )
        writeObjectToFile(url, data)
        _rolesFlow.value = roles
    }

    /**
     * Builds a copy in which a role with the same roleId is replaced. With roles [1, 2], role 3
     * leaves the copy equal to the original, so the result is [1, 2, 3]. With a changed role 2,
     * the copy differs, so [1, 2'] is written.
     */
    fun insertOrUpdateRole(
        role: Role,
        version: Int
    ) {
        val newRolesList = _rolesFlow.value.toMutableList()
        val replaced = mutableListOf<Role>()
        _rolesFlow.value.forEach {
            if (it.roleId == role.roleId) {
                replaced.add(role)
            } else {
                replaced.add(it)
            }
        }
        if(replaced == newRolesList){
            putRoles(
                (newRolesList + role),
                version
            )
        } else {
            putRoles(replaced, version)
        }
    }

    /**
     * When no role has this id, the same list is rewritten with the new version.
     */
    fun deleteRole(
        roleId: Int,
        version: Int
    ) {
        putRoles(
            _rolesFlow.value.filter { role ->
                role.roleId != roleId
            },
            version
        )
    }
}
