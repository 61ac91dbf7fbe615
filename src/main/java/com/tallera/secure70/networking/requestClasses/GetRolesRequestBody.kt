/*
 * Immutable data class with one integer, `RolesVersion`; its capitalised property name is kept
 * unchanged.
 */
package com.tallera.secure70.networking.requestClasses

data class GetRolesRequestBody(
    val RolesVersion: Int
)
