/*
 * Hosts a two-destination navigation graph for the contacts area, starting at the contacts list.
 * One ContactsViewModel, built from the release view model's account, repositories and login
 * result, serves both destinations. That shared instance is how contact ids selected on the list
 * screen reach the new-message screen through selectedContactIds.
 */
package com.tallera.secure68.screens.contacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.tallera.secure68.ReleaseViewModel
import com.tallera.secure68.screens.newMessage.NewMessageRoot

@Composable
fun ContactsNavigationRoot(
    releaseViewModel: ReleaseViewModel,
    openDrawer: () -> Unit,
) {
    // The factory only runs when no ContactsViewModel exists yet for the current owner; later
    // recompositions get the existing instance and ignore the new arguments.
    val viewModel: ContactsViewModel = viewModel(
        factory = ContactsViewModelFactory(
            account = releaseViewModel.account,
            contactsRepo = remember { releaseViewModel.repoHolder.accessContactsRepo() },
            contactImageRepo = releaseViewModel.repoHolder.contactImageRepo,
            loginResult = releaseViewModel.loginResult
        )
    )
    // Computed on each recomposition of this root, and the same list is handed to both
    // destinations.
    val circles = viewModel.getSortedCircles()
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = ContactsNavigation.Contacts) {
        composable(ContactsNavigation.Contacts) {
            ContactsScreen(
                contactsViewModel = viewModel,
                navigateToNewMessage = {
                    navController.navigate(ContactsNavigation.NewMessage)
                },
                openDrawer = openDrawer,
                showContactDetails = releaseViewModel.actions::navigateToContactDetailsDialog,
                sortedCircles = circles
            )
        }
        composable(ContactsNavigation.NewMessage) {
            NewMessageRoot(
                releaseViewModel = releaseViewModel,
                selectedContactIds = viewModel.selectedContactIds,
                sortedCircles = circles
            )
        }
    }
}
