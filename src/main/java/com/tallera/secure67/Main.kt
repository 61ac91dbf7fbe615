/*
 * Builds the app shell: a Material Scaffold whose drawer and NavHost share the drawer state and
 * the selected drawer row. The NavHost reports the current row through a setter callback, and
 * DrawerContent then recomposes with that row highlighted. The NavHost also gets a callback that
 * opens the drawer. Opening and closing the drawer are suspend calls, so they run on a coroutine
 * scope remembered with the composition.
 */
package com.tallera.secure67

import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import com.tallera.secure67.screens.DrawerContent
import com.tallera.secure67.screens.NavHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@Composable
fun Main(releaseViewModel: ReleaseViewModel, navController: NavHostController, threadId: MutableStateFlow<Int?>, scaffoldState: ScaffoldState) {
    val coroutineScope = rememberCoroutineScope()

    // The row starts as "inboxThreads" to match the inbox start screen. It is remembered so it
    // survives recomposition.
    val selectedDrawerRowGetterSetter = remember { mutableStateOf("inboxThreads") }
    var selectedDrawerRow by selectedDrawerRowGetterSetter

    Scaffold(
        scaffoldState = scaffoldState,
        drawerContent = {
            DrawerContent(releaseViewModel, selectedDrawerRow) { closeDrawer(scaffoldState, coroutineScope) }
        },
        drawerGesturesEnabled = !scaffoldState.drawerState.isClosed,
        content = { innerPadding ->
            NavHost(
                innerPadding,
                releaseViewModel,
                navController,
                threadId,
                { selectedDrawerRow = it },
                { openDrawer(scaffoldState, coroutineScope) },
            )
        }
    )
}

private fun closeDrawer(scaffoldState: ScaffoldState, coroutineScope: CoroutineScope) {
    // The call is launched as a coroutine because close() suspends while the drawer animates.
    coroutineScope.launch {
        scaffoldState.drawerState.close()
    }
}

private fun openDrawer(scaffoldState: ScaffoldState, coroutineScope: CoroutineScope) {
    coroutineScope.launch {
        scaffoldState.drawerState.open()
    }
}
