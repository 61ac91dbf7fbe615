/*
 * Path-segment argument: for key id and value 5, the route text is /{id} and the value text is /5.
 */
package com.tallera.simpleComposeNavigation

abstract class SimpleNavArg<T>: SimpleArgument<T>{
    override fun valueString(value: Any?): String {
        return "/$value"
    }
    override val routeString: String
        get() = "/{$key}"
}
