/*
 * Base for operations that expose a tag and can be rerun through retry.
 */
package com.tallera.common.networking

abstract class RetryAble {
    abstract val tag: String?
    abstract fun retry()
}
