/*
 * Click handler for one menu URL row. It closes the drawer first, then passes the row's menuUrl
 * and the captured context to the view model's appToExternal action.
 */
package com.tallera.secure70.screens

import android.content.Context
import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.networking.resultClasses.GroupMenuUrl

internal class PagesCardUrlClick(
    private val url: GroupMenuUrl,
    private val releaseViewModel: ReleaseViewModel,
    private val closeDrawer: () -> Unit,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.appToExternal(url.menuUrl, context)
    }

}
