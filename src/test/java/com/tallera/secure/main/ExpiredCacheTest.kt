/*
 * Checks that launching deletes expired cache files for each account of three releases while
 * keeping fresh ones. A file counts as expired here when its modification time is 0. Every leaf
 * folder under cacheDir gets one expired "old" file and one fresh "new" file.
 */
package com.tallera.secure.main

import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.AppTest
import com.tallera.secure67.caches.clearExpiredCacheFiles7
import com.tallera.secure68.caches.clearExpiredCacheFiles8
import com.tallera.secure70.caches.clearExpiredCacheFiles70
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class ExpiredCacheTest : AppTest() {

    @Test
    fun expiredCacheFilesOfEveryAccountAreRemovedOnResume() {
        promptedBefore()
        register(account("1007.1.AB12"), account("1008.1.CD34"), account("1009.1.GH78"))
        // the releases' cache folders, each with an expired and a fresh file
        clearExpiredCacheFiles7("1007.1.AB12")
        clearExpiredCacheFiles8("1008.1.CD34")
        clearExpiredCacheFiles70("1009.1.GH78")
        // Leaf folders are directories with no subdirectories, and the files are planted only
        // there.
        val folders = AppLauncher.app.cacheDir.walkTopDown().filter { it.isDirectory && it.listFiles()!!.none(File::isDirectory) }.toList()
        assertTrue(folders.size >= 3)
        folders.forEach { folder ->
            File(folder, "old").apply { writeText("x"); setLastModified(0) }
            File(folder, "new").writeText("x")
        }

        AppLauncher.launch()

        val left = AppLauncher.app.cacheDir.walkTopDown().filter { it.isFile }.map { it.name }.toList()
        // Exactly one "new" must remain per folder, and no "old" may remain. With three folders
        // the expected list is ["new","new","new"].
        assertEquals(folders.map { "new" }, left.filter { it == "new" || it == "old" })
    }
}
