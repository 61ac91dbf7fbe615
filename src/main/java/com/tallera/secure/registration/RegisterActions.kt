/*
 * Builds navigation callbacks that open the account setup route for release 67, 68 or 70, each
 * passing the URL and license as path segments.
 */
package com.tallera.secure.registration

import androidx.navigation.NavController
import java.net.URLEncoder
import kotlin.text.Charsets

class RegisterActions(navController: NavController) {
    /**
     * The URL is encoded so its slashes and other reserved characters stay inside one route
     * segment; the license is inserted as given.
     */
    val navigateToSetup67 = { url: String, license: String ->
        val encodedUrl = URLEncoder.encode(url, Charsets.UTF_8.displayName())
        navController.navigate("setupAccount67/$encodedUrl/$license")
    }

    val navigateToSetup68 = { url: String, license: String ->
        val encodedUrl = URLEncoder.encode(url, Charsets.UTF_8.displayName())
        navController.navigate("setupAccount68/$encodedUrl/$license")
    }

    val navigateToSetup70 = { url: String, license: String ->
        val encodedUrl = URLEncoder.encode(url, Charsets.UTF_8.displayName())
        navController.navigate("setupAccount70/$encodedUrl/$license")
    }
}
