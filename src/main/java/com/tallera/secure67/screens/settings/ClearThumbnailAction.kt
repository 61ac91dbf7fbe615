/*
 * Callable that clears the thumbnail by passing null to the supplied setter.
 */
package com.tallera.secure67.screens.settings

import android.graphics.Bitmap

class ClearThumbnailAction(
    private val setThumbnailState: (Bitmap?) -> Unit
) : () -> Unit {
    override fun invoke() {
        setThumbnailState(null)
    }
}
