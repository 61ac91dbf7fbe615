package com.tallera.secure70.screens.dialer

/**
 * Action of the landscape layout that does nothing.
 */
internal object LandscapeScreenEmptyAction : Function0<Unit> {
    /**
     * Empty body: invoking this action changes nothing and returns immediately.
     */
    override operator fun invoke() {
    }
}
