/*
 * Signals an HTTP failure, keeping a numeric code and message text as fields.
 */
package com.tallera.common.networking.exceptions

import java.io.IOException

class HttpException(val code: Int, val httpMessage: String) : IOException()
