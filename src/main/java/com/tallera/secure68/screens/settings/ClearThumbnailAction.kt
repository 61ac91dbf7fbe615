/*
 * Clears the held thumbnail by handing null to the supplied setter.
 */
package com.tallera.secure68.screens.settings

import android.graphics.Bitmap

internal class ClearThumbnailAction(
    private val setThumbnailState: (Bitmap?) -> Unit,
) : () -> Unit {
    override fun invoke() = setThumbnailState(null)
}
