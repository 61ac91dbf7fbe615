/*
 * Closed set of three states, so a when over them needs no else.
 */
package com.tallera.secure70.models

sealed class ReleaseState {
    object Main : ReleaseState()
    object EnterPassword : ReleaseState()
    object UpdatePassword : ReleaseState()
}
