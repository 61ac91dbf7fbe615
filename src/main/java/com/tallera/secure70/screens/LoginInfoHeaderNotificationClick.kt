/*
 * A () -> Unit click handler that opens the notification dialog through the given actions.
 */
package com.tallera.secure70.screens

import com.tallera.secure70.Actions

private class LoginInfoHeaderNotificationClick(
    val actions: Actions
) : () -> Unit {

    override operator fun invoke() {
        actions.navigateToNotificationDialog()
    }

}
