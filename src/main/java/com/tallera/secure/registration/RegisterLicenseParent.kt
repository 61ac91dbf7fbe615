/*
 * Checks the format of an entered license and, only when it passes, runs a
 * GetWebserviceUrlSequence that reports back through getVersionSuccess or through two error
 * callbacks. A rejected license, a license problem, an incompatible version or an empty URL each
 * lead to an error dialog on the implementer's dialogState. The implementer supplies the shared
 * dialogState, loadingQueue, error handler and the appToAccounts navigation. The callbacks return
 * true when they have shown a dialog for a result code.
 */
package com.tallera.secure.registration

import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.networking.registration.CommonCallback
import com.tallera.common.networking.registration.GetWebserviceUrlSequence
import com.tallera.common.utils.LoadingQueue
import com.tallera.common.utils.isSharedDeviceLicense
import java.util.regex.Pattern

interface RegisterLicenseParent {
    /**
     * Passed to GetWebserviceUrlSequence as its success callback, taking the license, the release
     * number and the web service address.
     */
    fun getVersionSuccess(license: String, release: Int, webServiceAddress: String)

    val defaultErrorHandler: DefaultErrorHandler
    val dialogState: MsmDialogState
    val loadingQueue: LoadingQueue
    val appToAccounts: () -> Unit

    fun licenseEntered(license: String) {
        // The format check runs before any network sequence, so a malformed license only produces
        // the local dialog.
        if (isValidLicense(license)) {
            GetWebserviceUrlSequence(
                this::getVersionSuccess,
                this.onMothershipError(),
                this.onGetWebserviceUrlError(),
                this.defaultErrorHandler,
                { this.emptyUrlError() },
                this.loadingQueue
            ).execute(license)
        } else {
            // The user can either leave for the accounts screen or dismiss the dialog and retype
            // the license.
            dialogState.setDialog(
                title = "ERROR",
                text = "Invalid license",
                DialogButton("Accounts", onClick = { this.appToAccounts() }),
                DialogButton("Ok", onClick = { this.dialogState.dismiss() })
            )
        }
    }

    /**
     * Offers only the Accounts button, so the user has no dismiss option here.
     */
    private fun emptyUrlError() {
        this.dialogState.setDialog(
            title = "ERROR",
            text = "Url is empty. Please contact your administrator.",
            null,
            DialogButton("Accounts", onClick = { this.appToAccounts() })
        )
    }

    /**
     * A license is accepted if it matches either the standard pattern or the shared-device check.
     */
    private fun isValidLicense(license: String): Boolean {
        return isStandardLicense(license) || isSharedDeviceLicense(license)
    }

    // Two dot-separated numbers followed by four alphanumeric characters
    private fun isStandardLicense(license: String): Boolean {
        // For example, "12.3.aB9z" matches, while "12.3.aB9" (three trailing characters) and
        // "12.aB9z" (one number) fail; the pattern is compiled again on every call.
        return Pattern.compile("^\\d+\\.\\d+\\.([a-zA-Z\\d]){4}$").matcher(license).matches()
    }

    private fun onMothershipError(): CommonCallback.MsmError {
        return object : CommonCallback.MsmError {
            override fun resultCodeError(resultCode: ResultCodes): Boolean {
                // Every code other than Ok is treated as a license problem and reported as handled
                // by returning true; Ok returns false.
                if (resultCode != ResultCodes.Ok) {
                    this@RegisterLicenseParent.dialogState.setDialog(
                        title = "ERROR",
                        text = "Problem with license",
                        DialogButton("Accounts", onClick = { this@RegisterLicenseParent.appToAccounts() }),
                        DialogButton("Ok", onClick = { this@RegisterLicenseParent.dialogState.dismiss() })
                    )
                    return true
                }
                return false
            }
        }
    }

    private fun onGetWebserviceUrlError(): CommonCallback.MsmError {
        return object : CommonCallback.MsmError {
            override fun resultCodeError(resultCode: ResultCodes): Boolean {
                // Only the two version-incompatibility codes get a dialog here; any other code
                // returns false and is not handled by this callback.
                return when (resultCode) {
                    ResultCodes.AppVersionIncompatible, ResultCodes.ServerVersionIncompatible -> {
                        dialogState.setDialogResultCode(
                            resultCode,
                            null,
                            DialogButton("Ok", onClick = { dialogState.dismiss() })
                        )
                        true
                    }
                    else -> false
                }
            }
        }
    }
}
