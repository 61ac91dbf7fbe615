package com.tallera.secure.start

import androidx.fragment.app.Fragment
import com.tallera.common.models.Account
import com.tallera.secure.R
import com.tallera.secure.main.MainActivity
import org.robolectric.android.controller.ActivityController

/** The release fragment MainActivity put into its fragment holder, if any. */
fun ActivityController<MainActivity>.releaseFragment(): Fragment? =
    get().supportFragmentManager.findFragmentById(R.id.fragment_holder)

/** The account a release fragment was opened for (its "account" argument). */
@Suppress("DEPRECATION")
fun Fragment.account(): Account? = arguments?.getSerializable("account") as Account?
