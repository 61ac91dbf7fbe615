/*
 * Treats a request as a login request when any field declared directly on its concrete class
 * carries LoginRequest.
 */
package com.tallera.secure67.networking.utils

import com.tallera.secure67.networking.base.MsmRequest

fun <T : MsmResponseResult> MsmRequest<T>.isLoginRequest() =
    this::class.java.declaredFields.mapNotNull {
        it.getAnnotation(LoginRequest::class.java)
    }.isNotEmpty()
