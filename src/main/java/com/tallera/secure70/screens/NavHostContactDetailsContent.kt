/*
 * Shows the contact-details dialog for the contact id in the route. It finds the contact in the
 * current contacts list from ReleaseViewModel's repo holder. It then builds a
 * ContactDetailsViewModel from that repo, the contact image repo and the login result, and passes
 * it to ContactDetailsDialog. If no contact matches the id, nothing is drawn.
 */
package com.tallera.secure70.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel

import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.networking.resultClasses.ListContact
import com.tallera.secure70.repositories.RecipientsRepo
import com.tallera.secure70.screens.contactDetails.ContactDetailsDialog
import com.tallera.secure70.screens.contactDetails.ContactDetailsViewModel

internal class NavHostContactDetailsContent(
    private val releaseViewModel: ReleaseViewModel
) {
    @Composable
    operator fun invoke(it: MainScreens.ContactDetailsParams) {
        val contactsRepo: RecipientsRepo = remember {
            releaseViewModel.repoHolder.contactsRepoForContactDetails
        }


        // The match is taken from the list's value once and remembered without a key, so later
        // list updates or a different contactId do not change it.
        val contact: ListContact? = remember {
            contactsRepo.contactsList.value.firstOrNull { contact ->
                contact.contactId == it.contactId
            }
        }

        if (contact != null) {

            // The view model is built only when a contact was found.
            val viewModel: ContactDetailsViewModel =
                viewModel(
                    factory = ContactDetailsViewModel.factory(
                        contactsRepo,
                        releaseViewModel.repoHolder.contactImageRepo,
                        releaseViewModel.loginResult,
                    )
                )

            ContactDetailsDialog(
                contact,
                releaseViewModel.setIntentTimestamp,
                viewModel
            )
        }
    }
}
