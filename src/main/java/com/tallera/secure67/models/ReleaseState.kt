/*
 * Closed set of three singleton states, so a when over them can be exhaustive.
 */
package com.tallera.secure67.models

sealed class ReleaseState {
    object Main : ReleaseState()
    object EnterPassword : ReleaseState()
    object UpdatePassword : ReleaseState()
}
