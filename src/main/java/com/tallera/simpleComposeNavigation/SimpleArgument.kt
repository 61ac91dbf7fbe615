/*
 * Contract for one route argument: its key, navigation declaration, bundle parsing and route text.
 */
package com.tallera.simpleComposeNavigation

import android.os.Bundle
import androidx.navigation.NamedNavArgument

interface SimpleArgument<T> {
    val key: String
    val navArgument: NamedNavArgument
    fun parseValue(arguments: Bundle): T
    fun valueString(value: Any?): String
    val routeString: String
}
