/*
 * Builds the top-level screen as a Scaffold with DrawerContent in the drawer and the NavHost as
 * the body. The NavHost callback refreshes message counts and then opens the drawer, and the
 * DrawerContent callback closes it. Both open and close run in one remembered coroutine scope.
 * NavHost updates the highlighted drawer row, which starts at "inboxThreads".
 */
package com.tallera.secure68

import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController

import com.tallera.secure68.screens.DrawerContent
import com.tallera.secure68.screens.NavHost

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@Composable
fun Main(
    releaseViewModel: ReleaseViewModel,
    navController: NavHostController,
    threadId: MutableStateFlow<Int?>,
    scaffoldState: ScaffoldState,
) {
    val coroutineScope = rememberCoroutineScope()
    // Destructuring lets NavHost get only the setter while DrawerContent reads the value; remember
    // keeps it across recompositions.
    val (selectedDrawerRow, setSelectedRow) = remember { mutableStateOf("inboxThreads") }
    // Swipe gestures are only enabled while the drawer is open, so it can be swiped shut
    val drawerOpen = !scaffoldState.drawerState.isClosed
    Scaffold(scaffoldState = scaffoldState, drawerContent = {
        DrawerContent(
            releaseViewModel = releaseViewModel,
            selectedDrawerRow = selectedDrawerRow
        ) {
            closeDrawer(scaffoldState, coroutineScope)
        }
    }, drawerGesturesEnabled = drawerOpen) {
        NavHost(padding = it, releaseViewModel = releaseViewModel, navController = navController, threadId = threadId, onRowSelected = setSelectedRow) {
            // The drawer's groups show the message counts read as it opens
            releaseViewModel.getMessageCounts()
            openDrawer(scaffoldState, coroutineScope)
        }
    }
}

private fun closeDrawer(state: ScaffoldState, scope: CoroutineScope) {
    // DrawerState's close and open are suspend functions that animate, so they are launched in a
    // coroutine instead of called directly from the plain callbacks.
    scope.launch {
        state.drawerState.close()
    }
}

private fun openDrawer(state: ScaffoldState, scope: CoroutineScope) {
    scope.launch {
        state.drawerState.open()
    }
}
