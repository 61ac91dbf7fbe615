/*
 * Opens one configured menu link on tap. A URL without a scheme gets one prefixed first. Then
 * authentication flag 1 sends it to the in-app web screen with the view model's post data and
 * closes the drawer, while any other flag starts an external ACTION_VIEW intent.
 */
package com.tallera.secure68.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.tallera.secure68.ReleaseViewModel
import com.tallera.secure68.networking.responseClasses.MenuURL

class MenuUrlAction(
    private val menuUrl: MenuURL,
    private val releaseViewModel: ReleaseViewModel,
    private val closeDrawer: () -> Unit,
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        var menuURL = menuUrl.menuURL
        if (!menuURL.startsWith("http://") && !menuURL.startsWith("https://")) {
            menuURL = if (menuUrl.menuURLAuthentication == 1) "https://$menuURL" else "http://$menuURL"
        }
        // Authenticated links open in the in-app web view, others in an external app
        if (menuUrl.menuURLAuthentication == 1) {
            val postData = releaseViewModel.authenticatedPostData
            releaseViewModel.actions.navigateToTalleraWeb(menuURL, menuUrl.menuURLName, postData)
            closeDrawer()
        } else {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(menuURL)
            context.startActivity(i)
        }
    }
}
