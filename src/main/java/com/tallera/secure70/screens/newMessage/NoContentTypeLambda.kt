/*
 * A single shared function that ignores its item and always yields null.
 */
package com.tallera.secure70.screens.newMessage

import kotlin.jvm.internal.Lambda

object NoContentTypeLambda : Lambda<Nothing?>
    ( 1 ), (Any?) -> Nothing?
{
    override fun invoke(item: Any?): Nothing?
    {
        return null
    }
}
