package com.tallera.secure67.networking.utils

/**
 * Marks a field of a request; a request with such a field
 * is treated as a login request.
 */
annotation class LoginRequest
