/*
 * An IOException subtype with no fields or message, identified only by its type.
 */
package com.tallera.common.networking.exceptions

import java.io.IOException

class ReceivedAttachmentOutOfMemoryException : IOException() {
}
