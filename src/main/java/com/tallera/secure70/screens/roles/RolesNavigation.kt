/*
 * Route names for the two destinations in the roles navigation graph.
 */
package com.tallera.secure70.screens.roles

object RolesNavigation {

    const val Roles = "roles.roles"
    const val NewMessage = "roles.newMessage"

}
