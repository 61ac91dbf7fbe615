/*
 * Keeps the application context in a static field set in onCreate, so the companion helpers can
 * clear stored prefs and the cache directory and relaunch the main activity by class name. Any
 * helper called before onCreate throws, because appContext is lateinit.
 */
package com.tallera.common

import android.app.Application
import android.content.Context
import android.content.Intent
import com.tallera.common.dataAccess.DataAccess

class MiSecureMessagesApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        lateinit var appContext:Context
        fun restartAppState() {
            val mainActivityClass = Class.forName("com.tallera.secure.main.MainActivity")
            val intent = Intent(appContext, mainActivityClass)
            // Start the main activity in a fresh task, dropping the current back stack
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            appContext.startActivity(intent)
        }

        fun clearCache() {
            appContext.cacheDir.deleteRecursively()
        }

        /**
         * Storage is cleared before the restart so the new task starts from empty state.
         */
        fun wipeAppState() {
            DataAccess.Config().clearSharedPrefs()
            clearCache()
            restartAppState()
        }

    }

}
