/*
 * A Compose disposal result that releases a preview player and then removes it from its owner's
 * list, such as NotificationDialogViewModel.removePlayer.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.runtime.DisposableEffectResult

class RingtoneListDisposable(
    private val player: MsmMediaPlayer,
    private val removePlayer: (MsmMediaPlayer) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        player.releasePlayer()
        removePlayer.invoke(player)
    }
}
