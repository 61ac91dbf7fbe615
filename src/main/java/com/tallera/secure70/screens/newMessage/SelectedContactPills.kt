package com.tallera.secure70.screens.newMessage

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.tallera.secure70.models.SelectedContactWithName

import kotlin.jvm.internal.Lambda

/**
 * Draws one pill per selected entry, each wired to the toggle callback for its kind.
 */
internal class SelectedContactPills(
    private val contacts: List<SelectedContactWithName>,
    private val toggleContactIdSelected: (Int) -> Unit,
    private val dirty: Int,
    private val toggleContactNameSelected: (String) -> Unit,
    private val toggleRoleSelected: (Int) -> Unit,
) : Lambda<Unit>
    ( 2 ), (Composer, Int) -> Unit
{
    override fun invoke(composer: Composer, changed: Int)
    {
        // Skip when nothing changed and the composer allows skipping
        if(changed and 0xb != 0x2 || !composer.skipping)
        {
            // Trace events are emitted only while a trace is in progress.
            if(isTraceInProgress())
                traceEventStart(
                    -1179991841,
                    changed,
                    -1,
                    "com.tallera.secure70.screens.newMessage.SelectedContactsRows.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (NewMessageScreenContent.kt:342)"
                )
            for(element in contacts)
            {
                if(element is SelectedContactWithName.ByContactId)
                {
                    composer.startReplaceableGroup(-2037775235)
                    // Keying the movable group by kind and id keeps each pill's remembered lambda
                    // with it when the list reorders. The prefix stops a contact id and a role id
                    // with the same number from sharing a key, as in "contact5" versus "role5".
                    composer.startMovableGroup(-2037775197, "contact${element.contactId}")
                    composer.startReplaceableGroup(511388516)
                    sourceInformation(composer, "C(remember)P(1,2):Composables.kt#9igjgp")
                    // The click lambda is rebuilt only when the callback or the entry changes, so
                    // otherwise ContactPill receives the same instance.
                    val invalid = composer.changed(toggleContactIdSelected) or composer.changed(element)
                    var value: Any? = composer.rememberedValue()
                    if(invalid || value === Composer.Empty)
                    {
                        value = ToggleContactIdLambda(toggleContactIdSelected, element)
                        composer.updateRememberedValue(value)
                    }
                    composer.endReplaceableGroup()
                    ContactPill(value as () -> Unit, element.name, composer, 0x0)
                    composer.endMovableGroup()
                    composer.endReplaceableGroup()
                    continue
                }
                if(element is SelectedContactWithName.ByName)
                {
                    composer.startReplaceableGroup(-2037774759)
                    // Name entries are keyed by the name text itself.
                    composer.startMovableGroup(-2037774721, "name${element.name}")
                    composer.startReplaceableGroup(511388516)
                    sourceInformation(composer, "C(remember)P(1,2):Composables.kt#9igjgp")
                    val invalid_0 = composer.changed(toggleContactNameSelected) or composer.changed(element)
                    var value_0: Any? = composer.rememberedValue()
                    if(invalid_0 || value_0 === Composer.Empty)
                    {
                        value_0 = ToggleContactNameLambda(toggleContactNameSelected, element)
                        composer.updateRememberedValue(value_0)
                    }
                    composer.endReplaceableGroup()
                    ContactPill(value_0 as () -> Unit, element.name, composer, 0x0)
                    composer.endMovableGroup()
                    composer.endReplaceableGroup()
                    continue
                }
                if(element is SelectedContactWithName.ByRole)
                {
                    composer.startReplaceableGroup(-2037774294)
                    // Role entries are keyed by roleId, while the pill shows roleName.
                    composer.startMovableGroup(-2037774256, "role${element.role.roleId}")
                    composer.startReplaceableGroup(511388516)
                    sourceInformation(composer, "C(remember)P(1,2):Composables.kt#9igjgp")
                    val invalid_1 = composer.changed(toggleRoleSelected) or composer.changed(element)
                    var value_1: Any? = composer.rememberedValue()
                    if(invalid_1 || value_1 === Composer.Empty)
                    {
                        value_1 = ToggleRoleLambda(toggleRoleSelected, element)
                        composer.updateRememberedValue(value_1)
                    }
                    composer.endReplaceableGroup()
                    ContactPill(value_1 as () -> Unit, element.role.roleName, composer, 0x0)
                    composer.endMovableGroup()
                    composer.endReplaceableGroup()
                    continue
                }
                // Any other kind of entry emits an empty group and no pill.
                composer.startReplaceableGroup(-2037773853)
                composer.endReplaceableGroup()
            }
            if(isTraceInProgress())
                traceEventEnd()
        }
        else
            composer.skipToGroupEnd()
    }
}
