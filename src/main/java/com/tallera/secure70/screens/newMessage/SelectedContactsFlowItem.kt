package com.tallera.secure70.screens.newMessage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.sourceInformation
import androidx.compose.ui.unit.dp

import com.tallera.secure70.models.SelectedContactWithName
import com.google.accompanist.flowlayout.FlowRow

import kotlin.jvm.internal.Lambda

/**
 * Each lazy item is one group of selected entries, laid out in a flow row with 4 dp gaps between
 * pills.
 */
class SelectedContactsFlowItem(
    private val items: List<List<SelectedContactWithName>>,
    private val toggleContactIdSelected: (Int) -> Unit,
    private val dirty: Int,
    private val toggleContactNameSelected: (String) -> Unit,
    private val toggleRoleSelected: (Int) -> Unit,
) : Lambda<Unit>
    ( 4 ), (LazyItemScope, Int, Composer, Int) -> Unit
{
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int)
    {
        sourceInformation(composer, "C145@6504L22:LazyDsl.kt#428nma")
        // Compose change-tracking bits for the scope and index parameters
        val localChanged = if(changed and 0xe == 0)
        {
            changed or if(composer.changed(scope)) 0x4 else 0x2
        }
        else
        {
            changed
        }
        val localChanged0 = if(changed and 0x70 == 0)
        {
            // Index change bits: 0x20 means changed, 0x10 means the same.
            localChanged or if(composer.changed(index)) 0x20 else 0x10
        }
        else
        {
            localChanged
        }
        // Skip when nothing changed and the composer allows skipping
        if(localChanged0 and 0x2db != 0x92 || !composer.skipping)
        {
            // An empty group gives a flow row with no pills.
            val list = items[index]
            // The composable lambda key matches the trace key used in SelectedContactPills. The
            // pill content is built with this group's list and the current toggle callbacks on
            // each pass.
            FlowRow(
                null,
                null,
                null,
                4.dp,
                null,
                4.dp,
                null,
                composableLambda(
                    composer = composer,
                    key = -1179991841,
                    tracked = true,
                    block = SelectedContactPills(
                        contacts = list,
                        toggleContactIdSelected = toggleContactIdSelected,
                        dirty = dirty,
                        toggleContactNameSelected = toggleContactNameSelected,
                        toggleRoleSelected = toggleRoleSelected
                    )
                ),
                composer,
                0xc30c00,
                0x57
            )
        }
        else
        {
            composer.skipToGroupEnd()
        }
    }
}
