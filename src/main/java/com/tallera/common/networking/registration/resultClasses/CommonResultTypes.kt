/*
 * Sealed, so a `when` over Old (with data) and New stays exhaustive.
 */
package com.tallera.common.networking.registration.resultClasses

sealed class CommonResultTypes {
    abstract class Old : CommonResultTypes() { abstract val data: CommonResultData }
    open class New : CommonResultTypes()
}
