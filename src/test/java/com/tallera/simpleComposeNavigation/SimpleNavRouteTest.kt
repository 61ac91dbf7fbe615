/*
 * Checks that a route carrying a data class builds a pattern with one placeholder per constructor
 * parameter, in declaration order, and that navigating with a SimpleNavRouter hands equal
 * parameters to the composable registered by simpleNavComposable. A route without the parameter
 * annotation must throw when its fullRoute is read.
 */
package com.tallera.simpleComposeNavigation

import androidx.activity.ComponentActivity
import androidx.compose.material.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SimpleNavRouteTest {
    /**
     * Order -2 places this rule outside the compose rule, whose order is the JUnit default of -1,
     * so it is applied first.
     */
    @get:Rule(order = -2)
    val composeDispatcherResumed = AppLauncher.composeDispatcherResumed()

    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    data class PageParams(val id: Int, val url: String, val note: String?, val count: Int?, val flag: Boolean)

    @SimpleNavParamType(PageParams::class)
    object Page : SimpleNavRoute<PageParams>
    object Home : NoParamsRoute

    @Test fun routeCarriesItsArgumentsToTheDestination() {
        lateinit var router: SimpleNavRouter
        rule.setContent {
            val controller = rememberNavController()
            router = object : SimpleNavRouter { override val navController: NavController = controller }
            NavHost(controller, startDestination = Home.fullRoute) {
                simpleNavComposable(Home) { Text("home") }
                simpleNavComposable(Page) { Text("page $it") }
            }
        }
        assertEquals("Page/{id}/{url}/{note}/{count}/{flag}", Page.fullRoute)
        rule.onNodeWithText("home").assertExists()
        // The url holds a slash, a space, a question mark and an equals sign, and note is null.
        // The data class text below matches only if all five fields arrive unchanged.
        val params = PageParams(7, "https://host/a b?x=1", null, 3, true)
        rule.runOnIdle { router.navigate(Page, params) }
        rule.onNodeWithText("page $params").assertExists()
    }

    @Test fun routeWithoutTheAnnotationIsRejected() {
        val unannotated = object : SimpleNavRoute<PageParams> {}
        // The expected text is the default message of Kotlin's requireNotNull and checkNotNull.
        assertEquals(
            "Required value was null.",
            runCatching { unannotated.fullRoute }.exceptionOrNull()?.message
        )
    }
}
