/*
 * Extends IOException, unlike java.util.concurrent.TimeoutException, so IOException handlers also
 * catch it.
 */
package com.tallera.common.networking.exceptions

import java.io.IOException

class TimeoutException : IOException() {
}
