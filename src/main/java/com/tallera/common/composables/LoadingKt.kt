/*
 * Keeps one composable lambda, loadingIndicator, that stacks the ic_msm_icon_green image and a
 * circular progress ring in a centered Box.
 */
package com.tallera.common.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.tallera.common.R
import com.tallera.common.theme.Themes

// App icon with a spinning progress ring around it.
object ComposableSingletonsLoadingKt {
    internal val loadingIndicator: @Composable () -> Unit = {
        Box(
            contentAlignment = Alignment.Center,
        ) {
            // Box draws its children in order, so the ring is drawn over the image. At 96 dp
            // against 72 dp, the ring leaves a 12 dp gap on each side of the image.
            Image(
                painter = painterResource(id = R.drawable.ic_msm_icon_green),
                contentDescription = "loading",
                modifier = Modifier.size(72.dp),
            )
            // With no progress value, the indicator is indeterminate and keeps spinning until it
            // is removed. Its color comes from Themes.DEFAULT, not from the current MaterialTheme.
            CircularProgressIndicator(
                modifier = Modifier.size(96.dp),
                color = Themes.DEFAULT.secondaryVariant,
            )
        }
    }
}
