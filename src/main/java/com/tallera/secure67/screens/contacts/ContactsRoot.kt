/*
 * Hosts navigation for the contacts section. It builds a ContactsViewModel from the
 * ReleaseViewModel's account, repositories and login result. A NavHost then starts on the contacts
 * list and can push the new-message screen. Both destinations share the view model's sorted
 * circles. The new-message screen also reads the view model's selectedContactIds, so contacts
 * picked on the list carry over.
 */
package com.tallera.secure67.screens.contacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.tallera.secure67.ReleaseViewModel
import com.tallera.secure67.screens.newMessage.NewMessageRoot

@Composable
fun ContactsNavigationRoot(
    releaseViewModel: ReleaseViewModel,
    openDrawer: () -> Unit
) {
    // viewModel() returns the instance already stored for this owner on later compositions, so the
    // factory and its arguments only matter the first time.
    val viewModel = viewModel<ContactsViewModel>(
        factory = ContactsViewModelFactory(
            account = releaseViewModel.account,
            contactsRepo = remember {
                // Remembered so accessContactsRepo runs once for this composition rather than on
                // every recomposition.
                releaseViewModel.repoHolder.accessContactsRepo()
            },
            contactImageRepo = releaseViewModel.repoHolder.contactImageRepo,
            loginResult = releaseViewModel.loginResult
        )
    )

    // Recomputed on each recomposition of this root and handed to both destinations.
    val sortedCircles = viewModel.getSortedCircles()

    // The list screen's navigateToNewMessage callback pushes NewMessage on this controller.
    val navHostController = rememberNavController()
    NavHost(
        navController = navHostController,
        startDestination = ContactsNavigation.Contacts
    ) {
        composable(ContactsNavigation.Contacts) {
            ContactsScreen(
                contactsViewModel = viewModel,
                navigateToNewMessage = {
                    navHostController.navigate(ContactsNavigation.NewMessage)
                },
                openDrawer = openDrawer,
                showContactDetails = releaseViewModel.actions::navigateToContactDetailsDialog,
                sortedCircles = sortedCircles,
            )
        }
        composable(ContactsNavigation.NewMessage) {
            NewMessageRoot(
                releaseViewModel = releaseViewModel,
                selectedContactIds = viewModel.selectedContactIds,
                sortedCircles = sortedCircles,
            )
        }
    }
}
