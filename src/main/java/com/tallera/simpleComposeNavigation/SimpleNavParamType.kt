/*
 * Runtime-retained annotation holding a class reference that reflection can read.
 */
package com.tallera.simpleComposeNavigation

import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
annotation class SimpleNavParamType(
    val clazz: KClass<*>
)
