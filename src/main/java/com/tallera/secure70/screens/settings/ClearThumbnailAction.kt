/*
 * Wraps a thumbnail setter as a no-argument action that passes null to it.
 */
package com.tallera.secure70.screens.settings

import android.graphics.Bitmap

/** Clears the current thumbnail. */
internal class ClearThumbnailAction(
	private val setThumbnailState: (Bitmap?) -> Unit,
) : () -> Unit {
	override fun invoke() {
		setThumbnailState.invoke(null)
	}
}
