/*
 * Hosts the roles section. It builds one roles view model and a nested navigation graph that
 * starts on the roles list and can open a new-message screen. Both destinations share that view
 * model, so the new-message screen receives the recipients selected on the list.
 */
package com.tallera.secure70.screens.roles

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.screens.newMessage.NewMessageRoot

@Composable
fun RolesRoot(
    releaseViewModel: ReleaseViewModel,
    openDrawer: () -> Unit,
) {
    val rolesViewModel = viewModel<RolesViewModel>(factory = RolesViewModel.factory(
        loginResult = releaseViewModel.loginResult,
        contactImageRepo = releaseViewModel.repoHolder.contactImageRepo,
        recipientsRepo = remember {
            releaseViewModel.repoHolder.accessContactsRepo()
        }
    ))
    // This controller only drives this nested graph, so navigating between these routes stays
    // inside the roles section.
    val navController = rememberNavController()

    NavHost(
        navController = navController,
        startDestination = RolesNavigation.Roles
    ) {

        composable(route = RolesNavigation.Roles) {
            // Contact details go through the release view model's actions, not through this
            // graph's controller.
            RolesScreen(
                viewModel = rolesViewModel,
                openDrawer = openDrawer,
                showContactDetails = releaseViewModel.actions::navigateToContactDetailsDialog,
                navigateToNewMessage = {
                    navController.navigate(RolesNavigation.NewMessage)
                }
            )
        }

        composable(route = RolesNavigation.NewMessage) {
            NewMessageRoot(
                releaseViewModel = releaseViewModel,
                selectedContactIds = rolesViewModel.selectedRecipients
            )
        }

    }
}
