/*
 * Gives screens a common card look: a Material Card at 2.dp elevation. Its content lambda runs in
 * a ColumnScope, so children stack vertically.
 */
package com.tallera.common.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.common.utils.cardSpacing

/**
 * Full-width card, spaced from its neighbours by [cardSpacing], that stacks its content in a column.
 */
@Composable
fun MsmCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // The caller's modifier comes first, then full width and cardSpacing padding. That padding
    // sits outside the card, so it acts as a margin.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(cardSpacing),
        elevation = 2.dp
    ) {
        Column(content = content)
    }
}
