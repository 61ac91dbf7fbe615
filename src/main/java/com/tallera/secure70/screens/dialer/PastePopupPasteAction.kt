/*
 * Combines two caller-supplied callbacks into one no-argument function object, stored at
 * construction, so a single click handler can trigger both steps in fixed order.
 */
package com.tallera.secure70.screens.dialer

/**
 * Closes the paste popup, then runs the paste action.
 */
internal class PastePopupPasteAction(dismissPastePopup: () -> Unit, pasteClicked: () -> Unit) :
    Function0<Unit> {
    private val dismissPastePopup: () -> Unit
    private val pasteClicked: () -> Unit
    override operator fun invoke() {
        dismissPastePopup()
        pasteClicked()
    }

    init {
        this.dismissPastePopup = dismissPastePopup
        this.pasteClicked = pasteClicked
    }
}
