/*
 * Carries a list of quick phrase response ids for a reorder request.
 */
package com.tallera.secure70.networking.requestClasses

data class ReorderQuickPhraseRequestBody(val responseId: List<Int>)
