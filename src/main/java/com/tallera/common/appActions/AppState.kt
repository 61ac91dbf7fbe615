/*
 * Screens the app can be in: data-free cases are singleton objects, while Main, SharedLogin and
 * EmailRegistration each carry the value their screen needs.
 */
package com.tallera.common.appActions

import com.tallera.common.models.Account
import com.tallera.common.models.EmailRegistrationInfo
import com.tallera.common.models.SharedDeviceSetup

sealed class AppState {
    object Start:AppState()
    class Main(val account:Account):AppState()
    class SharedLogin(val sharedDeviceSetup:SharedDeviceSetup):AppState()
    object Accounts:AppState()
    object Register:AppState()
    class EmailRegistration(val emailRegistrationInfo: EmailRegistrationInfo):AppState()


}
