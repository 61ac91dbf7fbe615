/*
 * Models a named group of contact ids whose visibility is held in Compose state and which can
 * select or clear its members in a shared selection list. A toggle first checks whether every
 * member except the account's own contact is already selected. If so, all members are removed;
 * otherwise they are added. These methods never add the account contact id.
 */
package com.tallera.secure67.models

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

data class Circle(
    val circleId: Int,
    val name: String,
    val circleContactIds: List<Int>,
    private val accountContactId: Int,
    private var circleVisible: MutableState<Boolean>
) {
    fun getCircleVisible(): Boolean = circleVisible.value

    fun toggleCircleVisible() {
        circleVisible.value = !circleVisible.value
    }

    private fun selectAllCircle(selectedContactIds: SnapshotStateList<Int>) {
        // Removing first means members already selected are not added a second time.
        selectedContactIds.removeAll(circleContactIds)
        selectedContactIds.addAll(circleContactIds.filter { it != accountContactId })
    }

    private fun unselectAllCircle(selectedContactIds: SnapshotStateList<Int>) {
        selectedContactIds.removeAll(circleContactIds)
    }

    fun containsAll(selectedContactIds: SnapshotStateList<Int>): Boolean {
        val filteredCircleContactIds = circleContactIds.filter { it != accountContactId }
        // An empty circle, or one holding only the account contact, never counts as fully
        // selected, so toggling it selects, which adds nothing.
        return selectedContactIds.containsAll(filteredCircleContactIds) && filteredCircleContactIds.isNotEmpty()
    }

    fun toggleSelectAllCircle(selectedContactIds: SnapshotStateList<Int>) {
        if (containsAll(selectedContactIds)) {
            unselectAllCircle(selectedContactIds)
        } else {
            selectAllCircle(selectedContactIds)
        }
    }
}
