package com.tallera.secure.accounts

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.Account
import com.tallera.common.models.MsmDialogState

/**
 * The stored accounts for the accounts screen, and the removal of one of them.
 */
class AccountsViewModel : ViewModel() {
    private val _accounts = mutableStateOf(DataAccess.Config().accounts)
    val accounts: State<List<Account>> = _accounts

    val dialogState = MsmDialogState()

    fun deleteAccount(account: Account) {
        DataAccess.Config().deleteAccount(account)
        _accounts.value = DataAccess.Config().accounts
        dialogState.dismiss()
    }
}
