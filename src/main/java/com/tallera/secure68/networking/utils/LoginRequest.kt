/*
 * Runtime-kept marker on request fields, found by isLoginRequest through reflection.
 */
package com.tallera.secure68.networking.utils

@Retention(AnnotationRetention.RUNTIME)
annotation class LoginRequest
