/*
 * Shows a dialog listing every configured account so the user can pick which one receives a shared
 * URI. Choosing an account stores its license as the current license, then passes the account and
 * the URI to the hosting context's listener. Cancel looks up the account whose license matches the
 * current license and passes it on without the URI, or sends the user to the account list when no
 * account matches. The host must implement DialogListener, because onAttach casts the context and
 * every click handler calls the listener.
 */
package com.tallera.secure.main

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.DialogFragment
import com.tallera.common.composables.AlertDialogButtonRow
import com.tallera.common.composables.DefaultMsmTheme
import com.tallera.common.composables.MsmGenericDialog
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton

class ShareDialogFragment : DialogFragment() {

    interface DialogListener {
        fun appToAccounts()
        fun goToRelease(account: Account, sharedUri: Uri?)
    }

    /**
     * Set in onAttach from the host context, so reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: DialogListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val accounts = DataAccess.Config().accounts

        // The "sharedUri" argument is required, and without it requireNotNull throws
        // IllegalArgumentException when the view is created.
        val sharedUriValue = Uri.parse(requireNotNull(arguments?.getString("sharedUri")))

        return ComposeView(requireContext()).apply {
            setContent {
                DefaultMsmTheme {
                    // Dismiss requests from the composable are ignored, and the item click and
                    // Cancel handlers each call dismiss() themselves.
                    MsmGenericDialog(
                        onDismissRequest = {},
                        title = "Select a group to share with"
                    ) {
                        LazyColumn {
                            items(accounts) { account ->
                                Text(text = account.systemName,
                                    modifier = Modifier
                                        .clickable { licenseClicked(account, sharedUriValue) }
                                        .fillMaxWidth()
                                        .padding(8.dp),
                                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f)
                                )

                                Divider()
                            }
                        }

                        AlertDialogButtonRow(
                            null,
                            positiveButton = DialogButton("Cancel") {
                                cancelClicked(accounts)
                            },
                        )
                    }
                }
            }
        }
    }

    private fun licenseClicked(account: Account, sharedUriValue: Uri) {
        // The license is written before the listener call, so the release screen sees the chosen
        // account's license as current.
        DataAccess.Config().currentLicense = account.license

        listener.goToRelease(account, sharedUriValue)
        dismiss()
    }

    private fun cancelClicked(accounts: List<Account>) {
        // Takes the first account whose license equals the stored current license, and gives null
        // when none does, for example when the list is empty.
        val account = accounts.find { accounts -> accounts.license == DataAccess.Config().currentLicense }

        if (account == null)
            listener.appToAccounts()
        else
            listener.goToRelease(account, null)

        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try{
            listener = context as DialogListener
        }
        catch (cc : ClassCastException) {
            // Rethrows with a message that names the context, replacing the original cast error.
            throw ClassCastException("$context must implement SharedDialogFragment.DialogListener")
        }
    }
}
