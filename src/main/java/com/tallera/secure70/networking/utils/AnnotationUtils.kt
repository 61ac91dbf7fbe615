/*
 * Reads annotations on the Retrofit interface method behind a request to decide token use and
 * email registration.
 */
package com.tallera.secure70.networking.utils

import com.tallera.secure70.networking.base.MsmRequest
import okhttp3.Request
import retrofit2.Invocation

/**
 * Requests without an Invocation tag, such as ones not built by Retrofit, give false here, so they
 * still require a token.
 */
fun <T : Annotation> Request.hasAnnotation(annotation: Class<T>) =
    tag(Invocation::class.java)?.method()?.getAnnotation(annotation) != null
fun <T> MsmRequest<T>.requiresToken() = call.request().requiresToken()
fun Request.requiresToken() = !hasAnnotation(Tokenless::class.java)
fun Request.isEmailRegistration() = hasAnnotation(EmailRegistration::class.java)
