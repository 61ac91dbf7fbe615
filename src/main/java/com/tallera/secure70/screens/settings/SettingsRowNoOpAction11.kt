package com.tallera.secure70.screens.settings

/** Click action for a settings row that does nothing. */
internal object SettingsRowNoOpAction11 : () -> Unit {
	/**
	 * Gives the row a non-null click handler that does nothing.
	 */
	override fun invoke() {
	}
}
