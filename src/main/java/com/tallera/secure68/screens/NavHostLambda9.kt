/*
 * Shows the contact details dialog for the back stack entry's "contactId" argument by finding that
 * contact in the contacts repository's current list and building the dialog's view model from the
 * release view model's repositories and login result.
 */
package com.tallera.secure68.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import com.tallera.secure68.ReleaseViewModel
import com.tallera.secure68.networking.responseClasses.MsmContact
import com.tallera.secure68.screens.contactDetails.ContactDetailsDialog
import com.tallera.secure68.screens.contactDetails.ContactDetailsViewModel
import com.tallera.secure68.screens.contactDetails.ContactDetailsViewModelFactory

@Composable
internal fun NavHostLambda9(releaseViewModel: ReleaseViewModel, it: NavBackStackEntry) {
    // Bundle.getInt yields 0 for a missing key, so this is null only when the entry has no
    // arguments.
    val contactIdParam = it.arguments?.getInt("contactId")
    val contactsRepo = remember { releaseViewModel.repoHolder.getContactsRepoForContactDetails() }
    // Unkeyed remember runs the lookup once, so later list changes won't swap the shown contact.
    val contact: MsmContact? = remember {
        contactsRepo.contactsList.value
            .firstOrNull { contactIdParam != null && it.contactId == contactIdParam } }
    // With no matching contact, nothing is drawn.
    if (contact != null) {
        val factory = ContactDetailsViewModelFactory(
            contactsRepo,
            releaseViewModel.repoHolder.contactImageRepo,
            releaseViewModel.loginResult
        )
        // The factory is only used when no stored view model of this type exists yet.
        val viewModel: ContactDetailsViewModel = viewModel(factory = factory)
        ContactDetailsDialog(
            contact = contact,
            setIntentTimestamp = releaseViewModel.setIntentTimestamp,
            viewModel = viewModel
        )
    }
}
