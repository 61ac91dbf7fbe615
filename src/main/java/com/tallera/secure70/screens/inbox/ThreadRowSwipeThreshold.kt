/*
 * Swipe threshold for thread rows: in every direction a dismiss commits once the row travels half
 * the swipe distance.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.material.DismissDirection
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.ThresholdConfig

internal object ThreadRowSwipeThreshold : (DismissDirection) -> ThresholdConfig {
    override fun invoke(direction: DismissDirection) = FractionalThreshold(0.5f)
}
