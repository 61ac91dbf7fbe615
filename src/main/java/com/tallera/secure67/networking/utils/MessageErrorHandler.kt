/*
 * Builds an MsmError that turns six known result codes into a dialog with a single Ok button that
 * dismisses it. Every other code is reported as unhandled.
 */
package com.tallera.secure67.networking.utils

import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState

/**
 * The returned object keeps the given dialogState and uses it both to show the dialog and, from
 * the button's action, to dismiss it.
 */
fun messageErrorHandler(dialogState: MsmDialogState): MsmCallback.MsmError = object : MsmCallback.MsmError {
    override fun resultCodeError(resultCode: ResultCodes): Boolean {
        when (resultCode) {
            ResultCodes.MessageToSelfNotAllowed ->
                dialogState.setDialogResultCode(
                    resultCode, null, DialogButton(
                        "Ok"
                    ) { dialogState.dismiss() })
            ResultCodes.NoContactsForThread ->
                dialogState.setDialogResultCode(
                    resultCode, null, DialogButton(
                        "Ok"
                    ) { dialogState.dismiss() })
            ResultCodes.DatabaseFull ->
                dialogState.setDialogResultCode(
                    resultCode, null, DialogButton(
                        "Ok"
                    ) { dialogState.dismiss() })
            ResultCodes.AttachmentSizeExceeded ->
                dialogState.setDialogResultCode(
                    resultCode, null, DialogButton(
                        "Ok"
                    ) { dialogState.dismiss() })
            ResultCodes.AttachmentsNotEnabled ->
                dialogState.setDialogResultCode(
                    resultCode, null, DialogButton(
                        "Ok"
                    ) { dialogState.dismiss() })
            ResultCodes.ContactsPerThreadExceeded ->
                dialogState.setDialogResultCode(
                    resultCode, null, DialogButton(
                        "Ok"
                    ) { dialogState.dismiss() })
            else -> return false
        }
        // Only the six listed branches reach this line, and true tells the caller the code is
        // handled. The else branch returns false early so the caller can deal with the code
        // itself.
        return true
    }
}
