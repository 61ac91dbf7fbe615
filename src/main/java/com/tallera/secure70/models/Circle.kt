/*
 * Models a named circle of contact and role ids with a Compose-backed visibility flag, and toggles
 * selection of the whole circle in a SelectedRecipientsList. Selection leaves out the account's
 * own contact id. containsAll checks the remaining contacts plus all roles. toggleSelectAllCircle
 * removes the circle's ids when that check passes, and otherwise removes and re-adds them.
 */
package com.tallera.secure70.models

import androidx.compose.runtime.MutableState

data class Circle(
    val circleId: Int,
    val name: String,
    val circleContactIds: List<Int>,
    private val accountContactId: Int,
    private var circleVisible: MutableState<Boolean>,
    val circleRoleIds: List<Int>,
) {
    /**
     * The count includes the account's own contact id if the circle lists it, even though
     * selection skips it.
     */
    val size get() = circleContactIds.size + circleRoleIds.size
    fun getCircleVisible(): Boolean = circleVisible.value

    fun toggleCircleVisible() {
        circleVisible.value = !circleVisible.value
    }

    private fun selectAllCircle(selectedRecipientsList: SelectedRecipientsList) {
        selectedRecipientsList.removeAll(circleContactIds, circleRoleIds)
        val newItems = circleContactIds.filterNot { it == accountContactId }
        selectedRecipientsList.addAll(newItems, circleRoleIds)
    }

    private fun unselectAllCircle(selectedRecipientsList: SelectedRecipientsList) {
        selectedRecipientsList.removeAll(circleContactIds, circleRoleIds)
    }

    fun containsAll(selectedRecipientsList: SelectedRecipientsList): Boolean {
        val filteredIds = circleContactIds.filterNot { it == accountContactId }
        // A circle with no contacts besides the account's own never counts as fully selected, even
        // if all its roles are, so toggling it always takes the select branch.
        return selectedRecipientsList.containsAll(filteredIds, circleRoleIds) && filteredIds.isNotEmpty()
    }

    fun toggleSelectAllCircle(selectedRecipientsList: SelectedRecipientsList) {
        if (containsAll(selectedRecipientsList)) {
            unselectAllCircle(selectedRecipientsList)
        } else {
            selectAllCircle(selectedRecipientsList)
        }
    }
}
