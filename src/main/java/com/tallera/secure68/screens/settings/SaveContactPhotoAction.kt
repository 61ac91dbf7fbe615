/*
 * Wraps the given save callback so that invoking the action runs it.
 */
package com.tallera.secure68.screens.settings

internal class SaveContactPhotoAction(
    private val saveNewContactPhoto: () -> Unit,
) : () -> Unit {
    override fun invoke() = saveNewContactPhoto()
}
