/*
 * Supplies the shared-device setup and app actions to each new SharedDeviceAccountsViewModel,
 * which a no-argument factory could not construct.
 */
package com.tallera.secure68.accounts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.models.SharedDeviceSetup

class SharedDeviceAccountsFactory(
	private val sharedDeviceSetup: SharedDeviceSetup,
	val appActions: AppActionsViewModel
) : ViewModelProvider.NewInstanceFactory() {
	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		// The modelClass argument is ignored, and the cast is unchecked.
		@Suppress("UNCHECKED_CAST")
		return SharedDeviceAccountsViewModel(sharedDeviceSetup, appActions) as T
	}
}
