/*
 * Callable that forwards each invocation to the supplied saveNewContactPhoto function.
 */
package com.tallera.secure67.screens.settings

class SaveContactPhotoAction(
    private val saveNewContactPhoto: () -> Unit
) : () -> Unit {
    override fun invoke() {
        saveNewContactPhoto()
    }
}
