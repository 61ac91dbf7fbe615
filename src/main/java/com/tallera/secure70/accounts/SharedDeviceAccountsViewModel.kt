/*
 * ViewModel for the shared-device accounts screen, built through its factory from a
 * SharedDeviceSetup. On construction it asks the setup's web service for the system config, stores
 * it, and then sets systemConfigInitialized. The device can be unregistered either with admin
 * credentials or with an SSO session token. Both paths share one success callback, which clears
 * cookies and then wipes app state, and their error callbacks turn result codes into dialogs on
 * dialogState. changeUser is a separate local reset that keeps the registration and restarts the
 * app state.
 */
package com.tallera.secure70.accounts

import android.webkit.CookieManager

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.models.SharedDeviceSetup
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure70.networking.base.MsmRequest
import com.tallera.secure70.networking.base.MsmRetrofitInstance
import com.tallera.secure70.networking.requestClasses.LicenseRequestBody
import com.tallera.secure70.networking.requestClasses.UnregisterSharedDeviceBody
import com.tallera.secure70.networking.requestClasses.UnregisterSharedDeviceSsoBody
import com.tallera.secure70.networking.resultClasses.GetSystemConfigResult
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.services.LoginService
import com.tallera.secure70.networking.services.UnregisterSharedDeviceService
import com.tallera.secure70.networking.utils.MsmCallback

class SharedDeviceAccountsViewModel(
	val sharedDeviceSetup: SharedDeviceSetup,
	val appActions: AppActionsViewModel,
) : ViewModel() {
	/**
	 * Set only by getSystemConfigSuccess. Reading it before systemConfigInitialized is true throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var systemConfig: GetSystemConfigResult
	val dialogState = MsmDialogState()
	/**
	 * Its fallback action navigates back to the accounts screen, and it reports through the same
	 * dialogState that the screen shows.
	 */
	private val defaultErrorHandler = commonDefaultErrorHandler(appActions::appToAccounts, dialogState)

	/**
	 * Compose state, so UI reading it recomposes once the config arrives.
	 */
	val systemConfigInitialized = mutableStateOf(false)
	val loadingQueue = LoadingQueue()
	/**
	 * One Retrofit instance for sharedDeviceSetup.webServiceUrl, reused by every request in this
	 * ViewModel.
	 */
	private val retrofit = MsmRetrofitInstance(sharedDeviceSetup.webServiceUrl).retrofitInstance

	/**
	 * Runs once per ViewModel instance, so a screen that obtains the same instance from its
	 * ViewModelProvider does not refetch the config.
	 */
	init {
		loadSystemConfig()
	}

	private fun loadSystemConfig() {
		// No screen-specific error callback is given, so result codes here reach only
		// defaultErrorHandler.
		MsmRequest(
			getSystemConfigSuccess(),
			null,
			defaultErrorHandler,
			retrofit.create(LoginService::class.java).getSystemConfig(LicenseRequestBody(license = sharedDeviceSetup.license)),
			true,
			loadingQueue
		).run()
	}

	private fun getSystemConfigSuccess() = object : MsmCallback.Success<GetSystemConfigResult> {
		override fun onSuccess(it: GetSystemConfigResult) {
			// The config is assigned before the flag, so anything reacting to the flag already
			// finds systemConfig initialized.
			systemConfig = it
			systemConfigInitialized.value = true
		}
	}

	fun changeUser() {
		// Clears stored accounts and license tokens, then the application cache; the shared-device
		// registration itself is not sent to the server.
		DataAccess.Config().deleteAccounts()
		DataAccess.Config().deleteLicenseTokenList()
		MiSecureMessagesApplication.clearCache()
		// The restart runs in the completion callback, only after all cookies are gone, so the
		// restarted state cannot pick up old web-session cookies.
		CookieManager.getInstance().removeAllCookies {
			MiSecureMessagesApplication.restartAppState()
		}
	}

	/**
	 * Sends the license with the admin login and password. binaryToken, connection type and device
	 * type come from UnregisterSharedDeviceBody's defaults.
	 */
	fun unregisterSharedDeviceStandard(username: String, password: String, unusedPhoneNumber: String) {
		MsmRequest(
			unregisterSharedDeviceSuccess(),
			unregisterSharedDeviceError(),
			defaultErrorHandler,
			retrofit.create(UnregisterSharedDeviceService::class.java).unregisterSharedDevice(
				UnregisterSharedDeviceBody(sharedDeviceSetup.license, username, password)
			),
			true,
			loadingQueue
		).run()
	}

	/**
	 * Shared by the standard and SSO unregister flows. The wipe waits for cookie removal to
	 * finish.
	 */
	private fun unregisterSharedDeviceSuccess() = object : MsmCallback.Success<ResultCodeResult> {
		override fun onSuccess(it: ResultCodeResult) {
			CookieManager.getInstance().removeAllCookies {
				MiSecureMessagesApplication.wipeAppState()
			}
		}
	}

	private fun unregisterSharedDeviceError() = object : MsmCallback.MsmError {
		// Returning true means the code was shown here; false leaves it unhandled by this
		// callback.
		override fun resultCodeError(it: ResultCodes): Boolean {
			return when (it) {
				// Wrong credentials: Ok only closes the dialog, so the admin can retry on the same
				// screen.
				ResultCodes.LoginOrPasswordIncorrect -> {
					dialogState.setDialogResultCode(it, null, DialogButton("Ok") { dialogState.dismiss() })
					true
				}

				// License, group, device-token, user and permission failures: Ok navigates back to
				// the accounts screen.
				ResultCodes.LicenseException,
				ResultCodes.NoGroup,
				ResultCodes.RegisterDeviceNoBinaryToken,
				ResultCodes.RegisterDeviceWrongUser,
				ResultCodes.NotPermitted,
					-> {
					dialogState.setDialogResultCode(it, null, DialogButton("Ok") { appActions.appToAccounts() })
					true
				}

				else -> false
			}
		}
	}

	fun unregisterSharedDeviceSso(sessionToken: String) {
		MsmRequest(
			unregisterSharedDeviceSuccess(),
			unregisterSharedDeviceSsoError(),
			defaultErrorHandler,
			retrofit.create(UnregisterSharedDeviceService::class.java).unregisterSharedDeviceSso(
				UnregisterSharedDeviceSsoBody(sharedDeviceSetup.license, sessionToken)
			),
			true,
			loadingQueue
		).run()
	}

	/**
	 * Adds SessionException handling and delegates every other code to a new
	 * unregisterSharedDeviceError. Both flows therefore treat shared codes the same way.
	 */
	private fun unregisterSharedDeviceSsoError(): MsmCallback.MsmError {
		return object : MsmCallback.MsmError {
			override fun resultCodeError(it: ResultCodes): Boolean {
				return when (it) {
					ResultCodes.SessionException -> {
						dialogState.setDialog(
							"Session error",
							"You do not have a valid session",
							null,
							DialogButton("Ok") { dialogState.dismiss() },
						)
						true
					}

					else -> unregisterSharedDeviceError().resultCodeError(it)
				}
			}
		}
	}

	companion object {
		/**
		 * Each create call builds a new instance from the captured setup and appActions, whatever
		 * modelClass is asked for.
		 */
		fun factory(sharedDeviceSetup: SharedDeviceSetup, appActions: AppActionsViewModel): ViewModelProvider.Factory =
			object : ViewModelProvider.Factory {
				@Suppress("UNCHECKED_CAST")
				override fun <T : ViewModel> create(modelClass: Class<T>): T =
					SharedDeviceAccountsViewModel(sharedDeviceSetup, appActions) as T
			}
	}
}
