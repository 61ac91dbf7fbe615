package com.tallera.secure.start

import androidx.fragment.app.Fragment
import com.tallera.common.models.Account
import com.tallera.secure.R
import com.tallera.secure.main.MainActivity
import org.robolectric.android.controller.ActivityController

/**
 * Repeats [step] until it gives true or 30 s have passed: the bound is the clock's, not a number of
 * rounds, so a slow or busy machine gets as long as a fast one.
 */
fun retrying(step: () -> Boolean): Boolean {
    val end = System.nanoTime() + 30_000_000_000L
    while (System.nanoTime() < end) if (step()) return true
    return false
}

/** The release fragment MainActivity put into its fragment holder, if any. */
fun ActivityController<MainActivity>.releaseFragment(): Fragment? =
    get().supportFragmentManager.findFragmentById(R.id.fragment_holder)

/** The account a release fragment was opened for (its "account" argument). */
@Suppress("DEPRECATION")
fun Fragment.account(): Account? = arguments?.getSerializable("account") as Account?
