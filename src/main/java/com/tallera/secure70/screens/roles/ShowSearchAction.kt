/*
 * Opens search by calling setSearchActive with true and leaves the text untouched.
 */
package com.tallera.secure70.screens.roles

internal class ShowSearchAction(private var setSearchActive: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        setSearchActive(true)
    }
}
