/*
 * Turns request failures into dialogs on a shared MsmDialogState. The factory returns a
 * DefaultErrorHandler whose onError picks a dialog by the throwable's type, and for MsmException
 * also by its result code. Most branches go through defaultError or defaultMsmError, which give a
 * Retry button that re-runs the failed request and then dismisses, and an Accounts button that
 * calls appToAccounts. For requests that implement UrlEndpointChange, some server-related result
 * codes and every HttpException first build a MotherShipChangeHelper and call check() when a
 * current license exists. The dialog call is handed to that helper as a lambda rather than shown
 * at once.
 */
package com.tallera.common.utils

import android.util.Log
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.networking.MotherShipChangeHelper
import com.tallera.common.networking.RetryAble
import com.tallera.common.networking.UrlEndpointChange
import com.tallera.common.networking.exceptions.HttpException
import com.tallera.common.networking.exceptions.MsmException
import com.tallera.common.networking.exceptions.NoConnectionException
import com.tallera.common.networking.exceptions.ReceivedAttachmentOutOfMemoryException
import com.tallera.common.networking.exceptions.SentAttachmentOutOfMemoryException
import com.tallera.common.networking.exceptions.TimeoutException
import java.net.NoRouteToHostException

/**
 * appToAccounts is only called from the Accounts buttons, and every branch writes to the same
 * dialogState, so a later error replaces the dialog of an earlier one.
 */
fun commonDefaultErrorHandler(appToAccounts: () -> Unit, dialogState: MsmDialogState): DefaultErrorHandler {
    return object : DefaultErrorHandler {
        override fun onError(request: RetryAble, t: Throwable) {
            when (t) {
                is MsmException -> {
                    // The log tag carries the request's tag, so failures from different requests
                    // can be told apart in logcat.
                    Log.e("Uncaught MSM error-${request.tag}", "${t.resultCode}")
                    when (t.resultCode) {
                        // NoRecord gets only an Ok button that dismisses, with no Retry or
                        // Accounts option.
                        ResultCodes.NoRecord -> {
                            dialogState.setDialogResultCode(
                                resultCode = t.resultCode,
                                leftButton = null,
                                rightButton = DialogButton("Ok") {
                                    dialogState.dismiss()
                                }
                            )
                        }
                        ResultCodes.NoToken -> {
                            dialogState.defaultMsmError(t.resultCode, request, appToAccounts)
                        }
                        // For these codes on a UrlEndpointChange request, the dialog is passed as
                        // the helper's lambda, so whether and when it appears depends on
                        // MotherShipChangeHelper. When currentLicense is null, the ?: fallback
                        // shows the dialog directly.
                        ResultCodes.VersionMismatch,
                        ResultCodes.CustomerStopped,
                        ResultCodes.NoCustomer,
                        ResultCodes.NoConnection,
                        ResultCodes.NoServers -> {
                            if (request is UrlEndpointChange) {
                                // Check for a changed server endpoint before showing the error
                                DataAccess.Config().currentLicense?.let { license ->
                                    val helper = MotherShipChangeHelper(
                                        license,
                                        request
                                    ) {
                                        setDefaultMsmErrorDialog(dialogState, t, request, appToAccounts)
                                    }
                                    helper.check()
                                } ?: setDefaultMsmErrorDialog(dialogState, t, request, appToAccounts)
                            } else {
                                setDefaultMsmErrorDialog(dialogState, t, request, appToAccounts)
                            }
                        }
                        ResultCodes.NoPlatformConnection,
                        ResultCodes.MalformedRequest,
                        ResultCodes.LicenseException,
                        ResultCodes.NotPermitted,
                        ResultCodes.DuplicateRequest,
                        ResultCodes.InvalidArgument,
                        ResultCodes.Exception -> {
                            dialogState.defaultMsmError(t.resultCode, request, appToAccounts)
                        }
                        else -> {
                            dialogState.defaultMsmError(t.resultCode, request, appToAccounts)
                        }
                    }
                }
                is HttpException -> {
                    // Same deferral as the server-code branch above, but the helper's lambda shows
                    // the HTTP dialog instead.
                    if (request is UrlEndpointChange) {
                        DataAccess.Config().currentLicense?.let { license ->
                            val helper = MotherShipChangeHelper(
                                license,
                                request
                            ) {
                                setHttpErrorDialog(dialogState, t, request, appToAccounts)
                            }
                            helper.check()
                        } ?: setHttpErrorDialog(dialogState, t, request, appToAccounts)
                    } else {
                        setHttpErrorDialog(dialogState, t, request, appToAccounts)
                    }
                }
                is NoConnectionException -> {
                    // The text differs depending on whether airplaneModeOn() reports true, but
                    // both dialogs keep Retry and Accounts.
                    if (airplaneModeOn()) {
                        dialogState.defaultError("Airplane Mode On", "Airplane Mode is on. Please turn Off Airplane Mode, wait until your connection is established, and retry.",request, appToAccounts)
                    } else {
                        dialogState.defaultError("No internet connection", "You are not connected to the internet",request, appToAccounts)
                    }
                }
                is TimeoutException -> {
                    dialogState.defaultError("Connection timeout", "Could not complete request.", request, appToAccounts)
                }
                is SentAttachmentOutOfMemoryException -> {
                    // Attachment size failures offer only Close, because retrying the same
                    // attachment would hit the same limit.
                    dialogState.setDialog("ERROR", "Attachment(s) too large to send", null,
                        DialogButton("Close") { dialogState.dismiss() })
                }
                is ReceivedAttachmentOutOfMemoryException -> {
                    dialogState.setDialog("ERROR", "Attachment(s) too large to receive", null,
                        DialogButton("Close") { dialogState.dismiss() })
                }
                is NoRouteToHostException -> {
                    // Falls back to the fixed text when the exception carries no message.
                    dialogState.defaultError("ERROR", t.message ?: "Host unreachable",request, appToAccounts)
                }
                else -> {
                    // Any throwable not matched above lands here, and its stack trace is printed
                    // after the dialog is set.
                    dialogState.defaultError("ERROR", "Unknown error occurred.", request, appToAccounts)
                    t.printStackTrace()
                }
            }
        }
    }
}

/**
 * The cast holds because this is only called from the MsmException branch, where t is already
 * known to be an MsmException.
 */
private fun setDefaultMsmErrorDialog(
    dialogState: MsmDialogState,
    t: Throwable,
    request: RetryAble,
    appToAccounts: () -> Unit
) {
    val error = t as MsmException
    dialogState.defaultMsmError(error.resultCode, request, appToAccounts)
}

/**
 * Only called from the HttpException branch, so the cast holds. With code 500 and message "Server
 * Error" the text is "Http code: 500 . Server Error"; with a null or empty message it is "Http
 * code: 500 " with a trailing space.
 */
private fun setHttpErrorDialog(
    dialogState: MsmDialogState,
    t: Throwable,
    request: RetryAble,
    appToAccounts: () -> Unit
) {
    val error = t as HttpException
    dialogState.defaultError("ERROR", "Http code: ${error.code} ${if (error.message.isNullOrEmpty()) "" else ". ${error.message}"}", request, appToAccounts)
}

/**
 * Retry calls request.retry() before dismiss(), so the request is already running when the dialog
 * closes. Accounts navigates away without dismissing.
 */
fun MsmDialogState.defaultError(title: String, errorText: String,request: RetryAble, appToAccounts: () -> Unit) {
    setDialog(
        title = title,
        text = errorText,
        leftButton = DialogButton("Retry") {
            request.retry()
            dismiss()
        },
        rightButton = DialogButton("Accounts") { appToAccounts() }
    )
}

/**
 * Same Retry and Accounts pair as defaultError, but the title and text come from
 * setDialogResultCode for the given resultCode.
 */
fun MsmDialogState.defaultMsmError(resultCode: ResultCodes, request: RetryAble, appToAccounts: () -> Unit) {
    setDialogResultCode(
        resultCode = resultCode,
        leftButton = DialogButton("Retry") {
            request.retry()
            dismiss()
        },
        rightButton = DialogButton("Accounts") { appToAccounts() }
    )
}
