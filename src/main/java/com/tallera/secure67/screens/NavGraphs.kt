/*
 * Holds the compile-time route name of the contacts navigation graph.
 */
package com.tallera.secure67.screens

object NavGraphs {
    const val Contacts = "contacts"
}
