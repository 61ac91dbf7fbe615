/*
 * When the effect is disposed, frees the player's resources and then unregisters it, so the
 * ViewModel no longer tracks it.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.runtime.DisposableEffectResult

internal class NotificationLayoutRingtoneListOnDispose(
    private val msmPlayer: MsmMediaPlayer,
    private val removePlayer: (MsmMediaPlayer) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        msmPlayer.releasePlayer()
        removePlayer(msmPlayer)
    }
}
