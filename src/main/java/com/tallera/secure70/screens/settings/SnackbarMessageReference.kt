package com.tallera.secure70.screens.settings

import com.tallera.common.composables.SnackbarState
import kotlin.jvm.internal.FunctionReferenceImpl

/** Function reference to SnackbarState.setDismissibleSnackbar, bound to the given receiver. */
internal class SnackbarMessageReference(
	receiver: Any,
) : FunctionReferenceImpl(
	1,
	receiver,
	SnackbarState::class.java,
	"setDismissibleSnackbar",
	"setDismissibleSnackbar(Ljava/lang/String;)V",
	0,
), (String) -> Unit {
	/**
	 * Arity 1 matches the single String argument. A receiver that is not a SnackbarState throws
	 * ClassCastException here.
	 */
	override fun invoke(message: String) {
		(receiver as SnackbarState).setDismissibleSnackbar(message)
	}
}
