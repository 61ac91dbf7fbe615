/*
 * Holds the route string for the contacts navigation graph as a compile-time constant.
 */
package com.tallera.secure68.screens

object NavGraphs {
    const val Contacts = "contacts"
}
