package com.tallera.secure70.screens.settings

import com.tallera.common.composables.SnackbarState

/** Function reference to SnackbarState.setDismissibleSnackbar, bound to the given receiver. */
internal class SnackbarMessageReference(
	private val receiver: Any,
) : (String) -> Unit {
	/**
	 * Arity 1 matches the single String argument. A receiver that is not a SnackbarState throws
	 * ClassCastException here.
	 */
	override fun invoke(message: String) {
		(receiver as SnackbarState).setDismissibleSnackbar(message)
	}
}
