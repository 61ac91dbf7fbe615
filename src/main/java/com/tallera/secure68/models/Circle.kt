/*
 * Holds a named group of contact ids and a visibility flag kept in Compose state, and toggles
 * selection of the whole group in a shared list of selected ids. Every selection check and add
 * leaves out accountContactId.
 */
package com.tallera.secure68.models

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

data class Circle(
    val circleId: Int,
    val name: String,
    val circleContactIds: List<Int>,
    private val accountContactId: Int,
    private var circleVisible: MutableState<Boolean>
) {

    fun getCircleVisible(): Boolean {
        return circleVisible.value
    }

    fun toggleCircleVisible() {
        circleVisible.value = !circleVisible.value
    }

    private fun selectAllCircle(selectedContactIds: SnapshotStateList<Int>) {
        // Removing first prevents duplicates: selected [2] with members [1,2,3] and account 1
        // becomes [] and then [2,3].
        selectedContactIds.removeAll(circleContactIds)
        selectedContactIds.addAll(circleContactIds.filter {
            it != accountContactId
        })
    }

    private fun unselectAllCircle(selectedContactIds: SnapshotStateList<Int>) {
        // This also drops accountContactId if it was selected.
        selectedContactIds.removeAll(circleContactIds)
    }

    fun containsAll(selectedContactIds: SnapshotStateList<Int>): Boolean {
        val excludeAccountContactId = circleContactIds.filter {
            it != accountContactId
        }
        // If the circle holds only the account contact, the filtered list is empty, so this
        // returns false and toggling selects nothing.
        if (selectedContactIds.containsAll(excludeAccountContactId) && excludeAccountContactId.isNotEmpty()) {
            return true
        }

        return false
    }

    fun toggleSelectAllCircle(selectedContactIds: SnapshotStateList<Int>) {
        if (containsAll(selectedContactIds)) {
            unselectAllCircle(selectedContactIds)
        } else {
            selectAllCircle(selectedContactIds)
        }
    }
}
