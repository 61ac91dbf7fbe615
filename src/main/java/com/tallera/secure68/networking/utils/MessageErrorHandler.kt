/*
 * Builds an MsmError handler that shows a dialog for six specific result codes. The dialog has one
 * Ok button that dismisses it. The handler returns true for those six codes and false for every
 * other code, so the caller knows whether this dialog was shown.
 */
package com.tallera.secure68.networking.utils

import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState

fun messageErrorHandler(dialogState: MsmDialogState): MsmCallback.MsmError {
    return object : MsmCallback.MsmError {
        override fun resultCodeError(resultCode: ResultCodes): Boolean {
            return when (resultCode) {
                ResultCodes.MessageToSelfNotAllowed,
                ResultCodes.NoContactsForThread,
                ResultCodes.DatabaseFull,
                ResultCodes.AttachmentSizeExceeded,
                ResultCodes.AttachmentsNotEnabled,
                ResultCodes.ContactsPerThreadExceeded -> {
                    // No message is passed, so the dialog has only the result code to go on.
                    dialogState.setDialogResultCode(
                        resultCode,
                        null,
                        rightButton = DialogButton(
                            text = "Ok",
                            onClick = { dialogState.dismiss() }
                        )
                    )
                    true
                }
                else -> false
            }
        }
    }
}
