/*
 * Request body carrying a single role id, serialized under the property name RoleId.
 */
package com.tallera.secure70.networking.requestClasses

data class RoleIdRequestBody(
    val RoleId: Int
)
