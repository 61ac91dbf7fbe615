package com.tallera.secure70.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.networking.resultClasses.GroupMenuUrl

/**
 * Action fired when a group menu link button is tapped.
 *
 * Responsibility: normalises the menu URL, then either navigates to an
 * authenticated in-app WebView (when authentication is required)
 * or opens the URL in the device's default browser.
 */
class OpenMenuUrlAction(
        private val groupMenuUrl: GroupMenuUrl,
        private val releaseViewModel: ReleaseViewModel,
        private val closeDrawer: () -> Unit,
        private val context: Context
) : () -> Unit {
    override fun invoke() {
        var menuUrl = groupMenuUrl.menuUrl
        if (!menuUrl.startsWith("http://") && !menuUrl.startsWith("https://")) {
            menuUrl = if (groupMenuUrl.menuURLAuthentication == 1) "https://$menuUrl" else "http://$menuUrl"
        }
        if (groupMenuUrl.menuURLAuthentication == 1) {
            val authenticatedPostData = releaseViewModel.authenticatedPostData
            releaseViewModel.actions.navigateToTalleraWeb(menuUrl, groupMenuUrl.menuUrlName, authenticatedPostData)
            closeDrawer()
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(menuUrl)
            context.startActivity(intent)
        }
    }
}
