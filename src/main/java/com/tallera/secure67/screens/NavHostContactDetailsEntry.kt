/*
 * Shows the contact-details dialog for a navigation destination. It resolves the contactId
 * argument to a contact from the shared repo, then builds the dialog's view model from that repo,
 * the image repo and the login result. Nothing is drawn when the argument is missing or matches no
 * contact.
 */
package com.tallera.secure67.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry

import com.tallera.secure67.ReleaseViewModel
import com.tallera.secure67.networking.responseClasses.MsmContact
import com.tallera.secure67.screens.contactDetails.ContactDetailsDialog
import com.tallera.secure67.screens.contactDetails.ContactDetailsViewModel
import com.tallera.secure67.screens.contactDetails.ContactDetailsViewModelFactory

@Suppress("FunctionNaming")
internal class NavHostContactDetailsEntry(private val releaseViewModel: ReleaseViewModel) {

    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        // This is null when the entry has no arguments bundle, so no contact can match.
        val contactId = it.arguments?.getInt("contactId")

        val repo = remember { releaseViewModel.repoHolder.contactsRepoForContactDetails }
        // First contact whose id matches the navigation argument
        val contact = remember {
            var ret: MsmContact? = null
            for (contact: MsmContact in repo.contactsList.value) {
                if (contactId != null) {
                    if (contact.contactId == contactId) {
                        ret = contact
                        break
                    }
                }
            }
            ret
        }

        if (contact != null) {
            val factory = ContactDetailsViewModelFactory(
                repo,
                releaseViewModel.repoHolder.contactImageRepo,
                releaseViewModel.loginResult
            )
            // The factory is used only when the current store owner holds no
            // ContactDetailsViewModel yet; otherwise the existing instance is returned.
            val model: ContactDetailsViewModel = viewModel(factory = factory)
            ContactDetailsDialog(
                contact, releaseViewModel.setIntentTimestamp, model
            )
        }
    }
}
