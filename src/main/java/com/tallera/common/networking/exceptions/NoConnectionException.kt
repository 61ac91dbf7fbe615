/*
 * An IOException subtype with no fields, so callers tell it apart by type alone.
 */
package com.tallera.common.networking.exceptions

import java.io.IOException

class NoConnectionException: IOException()
