/*
 * Builds the contacts view model from the release view model's account, repositories and login
 * result, then hosts a nested graph that starts on the contact list. Both destinations get the
 * same view model and circle list, so recipients selected on the list reach the new-message
 * screen.
 */
package com.tallera.secure70.screens.contacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.screens.newMessage.NewMessageRoot

@Composable
fun ContactsNavigationRoot(
    releaseViewModel: ReleaseViewModel,
    openDrawer: () -> Unit,
) {
    val accountModel = releaseViewModel.account
    // remember fetches the repository once and keeps it across recompositions.
    val contactsRepo = remember { releaseViewModel.repoHolder.accessContactsRepo() }
    val factory = ContactsViewModel.factory(
        accountModel, contactsRepo, releaseViewModel.repoHolder.contactImageRepo, releaseViewModel.loginResult
    )
    // The factory is used only when no view model of this type exists yet for the current owner.
    val vm: ContactsViewModel = viewModel(factory = factory)

    val sortedCircles = vm.getSortedCircles()

    val rc = rememberNavController()
    NavHost(rc, ContactsNavigation.Contacts) {
        composable(ContactsNavigation.Contacts) {
            ContactsScreen(
                contactsViewModel = vm,
                navigateToNewMessage = { rc.navigate(ContactsNavigation.NewMessage) },
                openDrawer = openDrawer,
                showContactDetails = releaseViewModel.actions::navigateToContactDetailsDialog,
                sortedCircles = sortedCircles,
            )
        }
        composable(ContactsNavigation.NewMessage) {
            NewMessageRoot(
                releaseViewModel,
                selectedContactIds = vm.selectedRecipients,
                sortedCircles = sortedCircles,
            )
        }
    }
}
