/*
 * Clears the thumbnail bitmap and hides the picture dropdown by writing to two Compose
 * MutableState holders. This recomposes any composables that read them.
 */
package com.tallera.secure67.screens.settings

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

class ResetThumbnailAndHideDropdownAction(
    private val thumbnailStateDelegate: MutableState<Bitmap?>,
    private val pictureDropdownVisibleDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        thumbnailStateDelegate.value = null
        pictureDropdownVisibleDelegate.value = false
    }
}
