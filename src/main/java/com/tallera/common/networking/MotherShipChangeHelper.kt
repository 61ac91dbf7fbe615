/*
 * Asks for the current webservice address for a licence and reacts to the answer. check() starts a
 * GetWebserviceUrlSequence, whose success callback compares the returned address with the stored
 * account. A changed address is saved, and then it either restarts app state or hands the new URL
 * to retryAble. An unchanged address and every error hook passed in call failed.
 */
package com.tallera.common.networking

import android.util.Log
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.networking.registration.CommonCallback
import com.tallera.common.networking.registration.GetWebserviceUrlSequence
import com.tallera.common.utils.LoadingQueue

class MotherShipChangeHelper(val license: String, val retryAble: UrlEndpointChange, val failed: () -> Unit) {

    fun check() {
        // The two MsmError objects, the DefaultErrorHandler and the last lambda all end in failed,
        // whatever the result code or throwable. A fresh LoadingQueue is created for each check.
        val commandQueue = GetWebserviceUrlSequence(::onGetWebServiceUrlSuccess, onMothershipError(), onGetWebserviceUrlError(), DefaultErrorHandler { request, t -> failed.invoke() }, { failed.invoke() }, LoadingQueue())
        commandQueue.execute(license)
    }

    private fun onMothershipError(): CommonCallback.MsmError {
        return object : CommonCallback.MsmError {
            /**
             * It returns true for every result code once failed has run.
             */
            override fun resultCodeError(resultCode: ResultCodes): Boolean {
                failed.invoke()
                return true
            }

        }
    }

    private fun onGetWebserviceUrlError(): CommonCallback.MsmError {
        return object : CommonCallback.MsmError {
            override fun resultCodeError(resultCode: ResultCodes): Boolean {
                failed.invoke()
                return true
            }

        }
    }

    /**
     * With no current account nothing happens, and failed is not called either.
     */
    fun onGetWebServiceUrlSuccess(license: String, release: Int, webServiceAddress: String) {
        val applicationData: Account? = DataAccess.Config().currentAccount
        if (applicationData != null) {
            /** check for changed webservice from mothership  */
            if (applicationData.url != webServiceAddress) {
                Log.d("WebServiceChanged:", webServiceAddress)
                /** If service address has changed, update the webservice address and release number.  */
                applicationData.url = webServiceAddress

                // Example: with stored version 3, release 4 saves version 4 and restarts app state
                // without a retry. Release 3 saves only the new URL and retries with it.
                if (applicationData.webserviceVersion != release) {
                    applicationData.webserviceVersion = release
                    DataAccess.Config().saveAccount(applicationData)
                    MiSecureMessagesApplication.restartAppState()
                } else {
                    DataAccess.Config().saveAccount(applicationData)
                    retryAble.retryWithNewUrl(applicationData.url!!)
                }
            } else {
                failed.invoke()
            }
        }
    }

}
