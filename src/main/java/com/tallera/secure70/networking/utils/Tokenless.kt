/*
 * Marks a Retrofit method whose requests get no Authorization header from TokenInterceptor.
 */
package com.tallera.secure70.networking.utils

@Retention(AnnotationRetention.RUNTIME)

annotation class Tokenless
