/*
 * Resets picture state by writing null to the thumbnail and false to dropdown visibility; both are
 * Compose states, so readers recompose.
 */
package com.tallera.secure68.screens.settings

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

internal class ResetThumbnailAction(
    private val thumbnailState: MutableState<Bitmap?>,
    private val pictureDropdownVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        thumbnailState.value = null
        pictureDropdownVisible.value = false
    }
}
