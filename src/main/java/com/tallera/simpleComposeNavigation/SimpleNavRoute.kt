/*
 * Builds navigation routes from a route object's class name and one argument for each
 * primary-constructor parameter of the class named in its SimpleNavParamType annotation. One
 * argument list serves three paths: fullRoute and navArguments describe the destination,
 * argsString builds a concrete route from a value, and parseValues rebuilds that value from a
 * Bundle.
 */
package com.tallera.simpleComposeNavigation

import android.os.Bundle
import androidx.navigation.NamedNavArgument
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor

interface SimpleNavRoute<T : Any> {
    val fullRoute get() = "${routeName()}${routeString()}"

    val navArguments: List<NamedNavArgument> get() = simpleArgumentsList.map { it.navArgument }

    fun parseValues(bundle: Bundle): T {
        // Throws IllegalArgumentException when the annotated class has no primary constructor.
        val primaryConstructor = requireNotNull(clazz.primaryConstructor)
        val parameters = primaryConstructor.parameters
        // Map the arguments to the class parameters
        val argsMap =
            parameters.associateWith { param ->
                val argument = findArgument(requireNotNull(param.name))
                argument.parseValue(bundle)
            }

        // Every constructor parameter receives a parsed value.
        return primaryConstructor.callBy(argsMap)
    }

    fun argsString(args: T): String {
        return "${routeName()}${paramString(args)}"
    }

    /**
     * Takes the first SimpleNavParamType annotation and casts its class unchecked; without one,
     * every member that reads clazz throws.
     */
    val clazz: KClass<T>
        get() =
            this::class.annotations.filterIsInstance<SimpleNavParamType>().firstOrNull()
                ?.clazz
                ?.let { @Suppress("UNCHECKED_CAST") (it as KClass<T>) }
                ?: throw IllegalArgumentException("Required value was null.")

    /**
     * Recomputed on each access; parameter order fixes segment order in routeString and value
     * order in paramString.
     */
    val simpleArgumentsList: List<SimpleArgument<*>>
        get() =
            clazz.primaryConstructor?.parameters?.map {
                val key = requireNotNull(it.name)

                SimpleNavArguments.getType(it.type, key)
            } ?: emptyList()

    private fun routeName() = this::class.java.simpleName

    private fun routeString(): String =
        simpleArgumentsList.joinToString(separator = "") {
            it.routeString
        }

    /**
     * Matches by parameter name and throws when no argument carries that key.
     */
    private fun findArgument(name: String) =
        simpleArgumentsList.firstOrNull { it.key == name }
            ?: throw IllegalArgumentException("Argument $name not found in parameters")

    fun paramString(
        args: T,
    ): String {
        val properties = args::class.memberProperties
        return buildString {
            // Walks constructor parameters so values line up with the route segments; a parameter
            // without a same-named property is skipped.
            clazz.primaryConstructor?.parameters?.forEach { param ->
                properties
                    .firstOrNull { it.name == param.name }
                    ?.let { property ->
                        @Suppress("UNCHECKED_CAST")
                        property as KProperty1<Any, *>
                        val argument = findArgument(property.name)
                        append(argument.valueString(property.get(args)))
                    }
            }
        }
    }
}
