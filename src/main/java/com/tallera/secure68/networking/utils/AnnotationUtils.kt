/*
 * A request counts as login when its own class declares a LoginRequest-annotated field.
 */
package com.tallera.secure68.networking.utils

import com.tallera.secure68.networking.base.MsmRequest

fun <T : MsmResponseResult> MsmRequest<T>.isLoginRequest() =
    this::class.java.declaredFields.mapNotNull { it.getAnnotation(LoginRequest::class.java) }.isNotEmpty()
