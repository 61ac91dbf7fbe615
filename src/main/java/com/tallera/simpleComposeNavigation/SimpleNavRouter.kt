/*
 * Turns route objects into strings through argsString and navigates with them; a NoParamsRoute
 * supplies Unit as its arguments.
 */
package com.tallera.simpleComposeNavigation

import androidx.navigation.NavController

interface SimpleNavRouter {
    val navController: NavController

    fun navigate(route: NoParamsRoute) {
        navController.navigate(route.argsString(Unit))
    }

    fun <T : Any> navigate(
        route: SimpleNavRoute<T>,
        args: T,
    ) {
        navController.navigate(route.argsString(args))
    }

    fun navigateBack() {
        navController.navigateUp()
    }
}
