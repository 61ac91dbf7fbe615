/*
 * Marker annotation; runtime retention lets isEmailRegistration find it through reflection.
 */
package com.tallera.secure70.networking.utils

@Retention(AnnotationRetention.RUNTIME)

annotation class EmailRegistration
