/*
 * A route with no arguments: parsing ignores the bundle and yields Unit.
 */
package com.tallera.simpleComposeNavigation

import android.os.Bundle
import kotlin.reflect.KClass

interface NoParamsRoute : SimpleNavRoute<Unit> {
    override fun parseValues(bundle: Bundle) {}
    override val clazz: KClass<Unit>
        get() = Unit::class
}
