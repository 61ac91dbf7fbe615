/*
 * Holds two UI flags: whether search is open and whether the circle dialog shows.
 */
package com.tallera.secure70.screens.contacts

data class ContactUiState(var searchOpen: Boolean = false, var circleDialogVisible: Boolean = false)
