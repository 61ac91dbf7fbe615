package com.tallera.secure70.screens.newMessage

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.sourceInformation
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tallera.secure70.composables.RecipientRow
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.models.Recipient
import com.tallera.secure70.models.SelectedRecipientsList

import kotlin.jvm.internal.Lambda

/**
 * Draws one row per searched recipient in a lazy list, with a 1 dp gap below each row.
 */
class SearchedRecipientItem(
    private val items: List<Recipient>,
    private val showContactDetails: (Recipient) -> Unit,
    private val showRoleDetails: (Recipient) -> Unit,
    private val contactImageController: ContactImageController,
    private val selectedRecipientsList: SelectedRecipientsList,
    private val userContactId: Int,
    private val searchedRecipients: List<Recipient>,
    private val outerDirty: Int,
) : Lambda<Unit>
    ( 4 ), (LazyItemScope, Int, Composer, Int) -> Unit
{
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int)
    {
        sourceInformation(composer, "C180@8213L26:LazyDsl.kt#428nma")
        // Compose change-tracking bits for the scope and index parameters
        val localChanged = if(changed and 0xe == 0)
        {
            // 0x4 marks scope as changed since the last pass and 0x2 as the same. This runs only
            // when the caller left these bits empty.
            changed or if(composer.changed(scope)) 0x4 else 0x2
        }
        else
        {
            changed
        }
        val localChanged0 = if(changed and 0x70 == 0)
        {
            // Index uses the next three bits: 0x20 means changed, 0x10 means the same.
            localChanged or if(composer.changed(index)) 0x20 else 0x10
        }
        else
        {
            localChanged
        }
        // Skip when nothing changed and the composer allows skipping
        if(localChanged0 and 0x2db != 0x92 || !composer.skipping)
        {
            val recipient = items[index]
            // Keeps only the scope and index bits, so the recipient slot (mask 0x380) starts out
            // empty.
            val localLocalChanged = (localChanged0 and 0x70 or (localChanged0 and 0xe))
            val localLocalChanged0 = if(localLocalChanged and 0x70 == 0)
            {
                localLocalChanged or if(composer.changed(index))
                    0x20
                else
                    0x10
            }
            else
            {
                localLocalChanged
            }
            // Those 0x380 bits were masked off above, so this test always passes and the recipient
            // is compared on every pass.
            val localLocalLocalChanged0 = if(localLocalChanged and 0x380 == 0)
            {
                localLocalChanged0 or if(composer.changed(recipient))
                    0x100
                else
                    0x80
            }
            else
            {
                localLocalChanged0
            }
            if(localLocalLocalChanged0 and 0x16d1 != 0x490 || !composer.skipping)
            {
                // Selection and the user-contact flag are recomputed on each pass. Only the last
                // index of searchedRecipients gets the last-row flag. Shifting right by 6 moves
                // the recipient bits into the first slot, so 0x100 becomes 0x4 and 0x80 becomes
                // 0x2.
                RecipientRow(
                    recipient,
                    showContactDetails,
                    showRoleDetails,
                    contactImageController,
                    selectedRecipientsList.containsRecipient(recipient),
                    recipient.isUserContact(userContactId),
                    SearchedRecipientToggleLambda(selectedRecipientsList, recipient),
                    false,
                    index == searchedRecipients.lastIndex,
                    composer,
                    localLocalLocalChanged0.shr(0x6) and 0xe or
                              (outerDirty.shr(0x3) and 0x70) or
                              (outerDirty.shr(0x3) and 0x380) or
                              (outerDirty.shr(0x3) and 0x1c00),
                    0x80
                )
                Spacer(
                    Modifier.height(1.dp),
                    composer,
                    0x6
                )
            }
            else
            {
                composer.skipToGroupEnd()
            }
        }
        else
        {
            composer.skipToGroupEnd()
        }
    }
}
