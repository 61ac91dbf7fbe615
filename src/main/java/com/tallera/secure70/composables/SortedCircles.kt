package com.tallera.secure70.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf

import com.tallera.secure70.models.Circle
import com.tallera.secure70.networking.resultClasses.CircleContacts

@Composable
fun sortedCircles(
    roleIds: List<Int>,
    contactIds: List<Int>,
    color: Int,
    defaultCircleName: String,
    circlesList: List<CircleContacts>,
): List<Circle> {
    // the default circle, used as needed in here. always present
    val miscContactCircle = key(-1) {
        // Fixed key -1 keeps the default circle's remembered expanded state separate from real
        // circles, so it survives reordering of circlesList.
        Circle(-1, defaultCircleName, contactIds, color, remember { mutableStateOf(false) }, roleIds)
    }
    // Circles with neither contacts nor roles are dropped; the default circle is appended last, so
    // the result is never empty.
    return circlesList.filter { it.contactIds.isNotEmpty() || it.roleIds.isNotEmpty() }.map { circle ->
        key(circle.circleId) {
            // loop through circles with contacts and filter out any that the current user is not allowed to see or contact
            val contactsInCircle = circle.contactIds.filter { contactId -> contactIds.contains(contactId) }
            Circle(
                circleId = circle.circleId,
                name = circle.name,
                circleContactIds = contactsInCircle,
                accountContactId = color,
                circleVisible = remember { mutableStateOf(false) },
                circleRoleIds = circle.roleIds,
            )
        }
    } + miscContactCircle
}
