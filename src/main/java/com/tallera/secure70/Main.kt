/*
 * Builds the app's top-level screen: a Scaffold whose drawer and navigation host share one
 * ScaffoldState and one coroutine scope. The drawer highlights the route in selectedDrawerRow, and
 * screens update it through setSelectedRow.
 */
package com.tallera.secure70

import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import com.tallera.secure70.screens.DrawerContent
import com.tallera.secure70.screens.MainScreens
import com.tallera.secure70.screens.NavHost
import com.tallera.simpleComposeNavigation.SimpleNavRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@Composable
fun Main(
    releaseViewModel: ReleaseViewModel,
    navController: NavHostController,
    threadId: MutableStateFlow<Int?>,
    scaffoldState: ScaffoldState
) {
    val scope = rememberCoroutineScope()
    val selectedDrawerRow = remember { mutableStateOf<SimpleNavRoute<*>>(MainScreens.Inbox) }
    // The assignment runs inside LaunchedEffect(Unit), so the state changes after composition
    // rather than during it, and only once while that call site stays composed.
    val setSelectedRow = @Composable { id: SimpleNavRoute<*> ->
        LaunchedEffect(Unit) {
            selectedDrawerRow.value = id
        }
    }
    // Drawer swipe gestures are enabled only while the drawer is not closed, so it opens only
    // through openDrawer.
    Scaffold(
        scaffoldState = scaffoldState,
        drawerContent = {
            DrawerContent(releaseViewModel, selectedDrawerRow.value) {
                closeDrawer(scaffoldState, scope)
            }
        },
        drawerGesturesEnabled = !scaffoldState.drawerState.isClosed
    ) { padding ->
        NavHost(padding, releaseViewModel, navController, threadId, setSelectedRow) {
            openDrawer(scaffoldState, scope)
        }
    }
}

/**
 * The drawer's close and open are suspending animations, so each is launched in the given scope.
 */
fun closeDrawer(state: ScaffoldState, scope: CoroutineScope) {
    scope.launch { state.drawerState.close() }
}

fun openDrawer(state: ScaffoldState, scope: CoroutineScope) {
    scope.launch { state.drawerState.open() }
}
