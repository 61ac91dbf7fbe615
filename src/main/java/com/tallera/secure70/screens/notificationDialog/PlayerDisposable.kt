/*
 * Compose effect cleanup that, on dispose, releases the media player first and then hands it to
 * the removal callback.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.runtime.DisposableEffectResult

import com.tallera.secure70.utils.MsmMediaPlayer

class PlayerDisposable(
    private val player: MsmMediaPlayer,
    private val removePlayer: (MsmMediaPlayer) -> Unit
) : DisposableEffectResult {

    override fun dispose() {
        player.releasePlayer()
        removePlayer.invoke(player)
    }
}
