/*
 * Builds an error callback that shows an Ok dialog for a fixed set of result codes and reports
 * those codes as handled.
 */
package com.tallera.secure70.networking.utils

import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState

fun messageErrorHandler(dialogState: MsmDialogState) = object : MsmCallback.MsmError {
    // Returns true only after the dialog is set, telling the caller the code was dealt with; any
    // other code returns false.
    override fun resultCodeError(resultCode: ResultCodes) = when (resultCode) {
        ResultCodes.InvalidActionForContact,
        ResultCodes.MessageToSelfNotAllowed,
        ResultCodes.NoContactsForThread,
        ResultCodes.DatabaseFull,
        ResultCodes.AttachmentSizeExceeded,
        ResultCodes.AttachmentsNotEnabled,
        ResultCodes.ContactsPerThreadExceeded,
        ResultCodes.CantReplyToBroadcast,
        ResultCodes.ReplyThreadNoContacts,
        ResultCodes.ContactDoesNotBelongToRole,
        ResultCodes.RolesNotEnabled -> {
            // The Ok button's only action is to dismiss this same dialog state.
            dialogState.setDialogResultCode(resultCode, null, DialogButton("Ok") { dialogState.dismiss() })
            true
        }
        else -> false
    }
}
