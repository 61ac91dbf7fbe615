/*
 * Turns a route parameter's Kotlin type into a SimpleNavArg that declares the Navigation argument,
 * encodes a value for the route and reads it back from the destination's Bundle. getType picks one
 * of two private shapes: TypedArg for non-null Int, Boolean and String, and TextArg for their
 * nullable forms.
 */
package com.tallera.simpleComposeNavigation

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavType
import androidx.navigation.navArgument
import kotlin.reflect.KType

/**
 * The argument kinds a route parameter can have, picked by the parameter's type. Navigation has
 * no nullable Int or Boolean type, so nullable parameters travel as strings ("null" for null).
 */
object SimpleNavArguments {
    /**
     * Only the classifier and its nullability are checked, so Int and Int? under the same key
     * differ only in the arg kind. Any other class, such as Long or a List, throws here.
     */
    fun getType(type: KType, key: String): SimpleArgument<*> =
        when (type.classifier) {
            Int::class -> if (type.isMarkedNullable) TextArg(key) { it.toIntOrNull() }
                else TypedArg(key, NavType.IntType) { bundle -> bundle.getInt(key) }
            Boolean::class -> if (type.isMarkedNullable) TextArg(key) { it.toBooleanStrictOrNull() }
                else TypedArg(key, NavType.BoolType) { bundle -> bundle.getBoolean(key) }
            String::class -> if (type.isMarkedNullable) TextArg(key) { it }
                else TypedArg(key, NavType.StringType) { bundle -> requireNotNull(bundle.getString(key)) }
            else -> throw IllegalArgumentException("Unsupported navigation argument type $type for $key")
        }

    private class TypedArg<T>(
        override val key: String,
        private val navType: NavType<*>,
        private val read: (Bundle) -> T,
    ) : SimpleNavArg<T>() {
        override val navArgument: NamedNavArgument = navArgument(key) { type = navType }
        override fun parseValue(arguments: Bundle): T = read(arguments)
        /**
         * Uri.encode keeps characters such as / or ? in a value from breaking the route, so "a/b"
         * is written as "a%2Fb".
         */
        override fun valueString(value: Any?): String = super.valueString(Uri.encode(value.toString()))
    }

    private class TextArg<T>(
        override val key: String,
        private val read: (String) -> T?,
    ) : SimpleNavArg<T?>() {
        override val navArgument: NamedNavArgument = navArgument(key) {
            type = NavType.StringType
            nullable = true
        }
        /**
         * An absent key or the text "null" gives null. Otherwise read converts the text, and an
         * unparsable value such as "x" for Int? also ends as null through toIntOrNull.
         */
        override fun parseValue(arguments: Bundle): T? =
            arguments.getString(key)?.takeIf { it != "null" }?.let(read)
        override fun valueString(value: Any?): String = super.valueString(Uri.encode(value.toString()))
    }
}
