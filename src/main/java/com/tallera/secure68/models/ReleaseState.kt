/*
 * Three singleton states, so a when over them needs no else branch.
 */
package com.tallera.secure68.models

sealed class ReleaseState {
    object Main : ReleaseState()
    object EnterPassword : ReleaseState()
    object UpdatePassword : ReleaseState()
}
