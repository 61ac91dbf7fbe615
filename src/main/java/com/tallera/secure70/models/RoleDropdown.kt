/*
 * Holds Compose state for one Role's expandable row, so readers recompose when expansion or
 * contactIds change.
 */
package com.tallera.secure70.models

import androidx.compose.runtime.mutableStateOf
import com.tallera.secure70.networking.resultClasses.Role

class RoleDropdown(val role: Role) {
    private val isExpanded = mutableStateOf(false)
    fun getIsExpanded() = isExpanded.value
    fun toggleExpanded() {
        isExpanded.value = !isExpanded.value
    }

    /**
     * Starts null, which is distinct from an empty list.
     */
    val contactIds = mutableStateOf<List<Int>?>(null)
}
