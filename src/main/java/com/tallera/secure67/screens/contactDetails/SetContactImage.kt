/*
 * Binds a contact to the view model's image loader. Given a callback, it passes the contact's
 * picture flag, ID and picture version along, then returns the launched Job.
 */
package com.tallera.secure67.screens.contactDetails

import android.graphics.Bitmap
import com.tallera.secure67.networking.responseClasses.MsmContact
import kotlinx.coroutines.Job

internal class SetContactImage(
    private val viewModel: ContactDetailsViewModel,
    private val contact: MsmContact,
) : ((Bitmap?) -> Unit) -> Job {
    override fun invoke(onImage: (Bitmap?) -> Unit): Job {
        return viewModel.setImage(
            contact.hasPicture,
            contact.contactId,
            contact.pictureVersion,
            onImage
        )
    }
}
