/*
 * Base for old-style results whose payload subclasses narrow to concrete types.
 */
package com.tallera.common.networking.registration.resultClasses

abstract class CommonResult(
    override val data: CommonResultData
) : CommonResultTypes.Old()
