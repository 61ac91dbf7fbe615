/*
 * Holds an account's message count as observable text and fetches it from the account's web
 * service. getMessageCount picks a branch by webservice version, and each branch sends one
 * MessageCountStub request with its own endpoint, body and result type. On success the integer is
 * stored as text, and both error handlers restore the "?" placeholder.
 */
package com.tallera.common.getMessageCount

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.tallera.common.constants.SupportedApiVersions
import com.tallera.common.models.Account
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.networking.RetryAble
import com.tallera.common.networking.registration.CommonCallback
import com.tallera.common.networking.registration.CommonRequest
import com.tallera.common.networking.registration.resultClasses.CommonResultTypes
import com.tallera.common.utils.LoadingQueue
import com.tallera.common.utils.ReleaseMap
import java.util.UUID

class MessageCount(val account: Account) {
    /**
     * Compose state, so UI that reads messageCountValue recomposes when it changes; "?" stands for
     * unknown or failed.
     */
    private val messageCount: MutableState<String> = mutableStateOf("?")
    val messageCountValue: String
        get() = messageCount.value

    private fun setMessageCount(value: String) {
        messageCount.value = value
    }

    /**
     * The init block calls goToRelease, so just creating the returned object starts the work; the
     * version comes from the account.
     */
    fun getMessageCount(): ReleaseMap<Unit> {
        return object : ReleaseMap<Unit> {
            init {
                goToRelease()
            }

            /**
             * secure67 and secure68 send the identical legacy request to the unversioned endpoint.
             */
            override fun secure67() {
                MessageCountStub(
                    intResultLegacySuccess(),
                    IntResultLegacy::class.java,
                    account.url + "/GetMessageCount"
                ) { GetMessageCountBodyLegacy(UUID.randomUUID().toString(), account.license, account.contactId) }.run()
            }

            override fun secure68() {
                MessageCountStub(
                    intResultLegacySuccess(),
                    IntResultLegacy::class.java,
                    account.url + "/GetMessageCount"
                ) { GetMessageCountBodyLegacy(UUID.randomUUID().toString(), account.license, account.contactId) }.run()
            }

            /**
             * The newer endpoint sits under the API_9 path and parses CommonIntResult instead of
             * the legacy wrapper.
             */
            override fun secure70() {
                MessageCountStub(
                    intResultSuccess(),
                    CommonIntResult::class.java,
                    account.url + SupportedApiVersions.API_9.path + "/GetMessageCount"
                ) { GetMessageCountBody(account.license, account.contactId) }.run()
            }

            /**
             * No request is sent here, so the count keeps its current text.
             */
            override fun unsupportedVersion() {}

            override val version: Int
                get() = account.webserviceVersion
        }
    }

    // Endpoint Successes
    private fun intResultLegacySuccess(): CommonCallback.Success<IntResultLegacy> {
        return object : CommonCallback.Success<IntResultLegacy> {
            override fun onSuccess(result: IntResultLegacy) {
                // The legacy value is nested under data; for example, 7 becomes "7".
                setMessageCount(result.data.value.toString())
            }
        }
    }

    private fun intResultSuccess(): CommonCallback.Success<CommonIntResult> {
        return object : CommonCallback.Success<CommonIntResult> {
            override fun onSuccess(result: CommonIntResult) {
                setMessageCount(result.value.toString())
            }
        }
    }

    /**
     * Both error routes reset the count to "?", so a number from an earlier reply is not left
     * showing after a failure.
     */
    private fun onError(): CommonCallback.MsmError {
        return CommonCallback.MsmError {
            setMessageCount("?")
            true
        }
    }

    private fun defaultErrorHandler(): DefaultErrorHandler {
        return object : DefaultErrorHandler {
            override fun onError(request: RetryAble, t: Throwable) {
                setMessageCount("?")
            }
        }
    }

    /**
     * An inner class, so each request reuses the enclosing instance's error handlers while the
     * caller supplies the body builder.
     */
    inner class MessageCountStub<T : CommonResultTypes> (
        override val onSuccess: CommonCallback.Success<T>,
        override val type: Class<T>,
        override val url: String,
        private val getBody: () -> Any
    ) : CommonRequest<T>() {
        /**
         * The loading indicator is off, and each request gets its own LoadingQueue.
         */
        override var showLoading: Boolean = false
        override val onError: CommonCallback.MsmError = this@MessageCount.onError()
        override val defaultErrorHandler: DefaultErrorHandler = this@MessageCount.defaultErrorHandler()
        override val loadingQueue: LoadingQueue = LoadingQueue()

        /**
         * getBody runs on every call, so a legacy body gets a new transaction ID each time.
         */
        override fun body(): Any {
            return getBody.invoke()
        }
    }
}
