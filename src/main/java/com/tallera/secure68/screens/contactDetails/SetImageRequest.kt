package com.tallera.secure68.screens.contactDetails

import android.graphics.Bitmap
import com.tallera.secure68.networking.responseClasses.MsmContact
import kotlinx.coroutines.Job

/**
 * Loads the picture of [contact] through the view model and hands it to the given setter
 */
class SetImageRequest(
    private val viewModel: ContactDetailsViewModel,
    private val contact: MsmContact
) : (
    Function1<Bitmap?, Unit>
) -> Job {
    /**
     * The returned Job belongs to viewModelScope, so the load stops when the view model is
     * cleared, and callers may cancel it earlier.
     */
    override fun invoke(setImage: (Bitmap?) -> Unit) = viewModel.setImage(
        contact.hasPicture,
        contact.contactId,
        contact.pictureVersion,
        setImage
    )
}
