/*
 * Thread destination: it looks up the message thread by id in the threads repository's current
 * value. It shows ThreadRoot for that thread, or navigates up when none matches. When the route
 * sets popUpToHome, a back press goes to the inbox instead of the previous entry.
 */
package com.tallera.secure70.screens

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController

import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.networking.resultClasses.MessageThread
import com.tallera.secure70.screens.thread.ThreadRoot
import com.tallera.simpleComposeNavigation.SimpleNavRoute

internal class NavHostThreadContent(
    private val navGraphBuilder: NavGraphBuilder,
    private val releaseViewModel: ReleaseViewModel,
    private val setDrawerSelectedRow: @Composable (SimpleNavRoute<*>) -> Unit,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(it: MainScreens.ThreadScreenParams) {
        if (it.popUpToHome) {
            BackHandler {
                releaseViewModel.actions.navigateToInbox()
            }
        }

        // This is looked up once and remembered without a key, so the shown thread stays fixed
        // while this destination stays composed.
        val thread: MessageThread? = remember {
            releaseViewModel.repoHolder.threadsRepo.threads.value.firstOrNull { thread ->
                thread.threadId == it.threadId
            }
        }
        if (thread != null) {
            // The drawer row is only selected when the thread exists.
            setDrawerSelectedRow(MainScreens.Thread)
            ThreadRoot(releaseViewModel, thread)
        } else {
            // The requested thread no longer exists, so leave this screen
            LaunchedEffect(Unit) {
                navController.navigateUp()
            }
        }
    }


}
