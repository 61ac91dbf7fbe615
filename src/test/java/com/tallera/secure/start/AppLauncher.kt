package com.tallera.secure.start

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.tallera.secure.R
import com.tallera.secure.main.MainActivity
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource
import stubs.StubServer
import stubs.installApi7
import stubs.installApi8
import stubs.installApi9
import java.io.File
import kotlin.coroutines.ContinuationInterceptor

/**
 * Starts the app under Robolectric the way Android does on a phone: the Application named in the
 * manifest (Robolectric creates it), then MainActivity from the launcher intent. The test class
 * that uses it registers the stand-ins for Google Play services and the FCM token:
 * `@Config(shadows = [StandInGoogleApiAvailability::class, StandInFirebaseMessaging::class])`.
 */
object AppLauncher {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun launcherIntent(): Intent = Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(app, MainActivity::class.java.name)

    /** What a phone has: notification permission granted, a network with internet, a video player. */
    fun preparePhone() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val video = Uri.parse("android.resource://${app.packageName}/${R.raw.do_not_disturb_tutorial}")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), ShadowMediaPlayer.MediaInfo(1000, 0))
    }

    /** The stand-in servers on the port of the app's mothership setting, with the web services of API 7, 8 and 9. */
    fun startStubServer(): StubServer =
        StubServer.forMothership(app.getString(com.tallera.common.R.string.mothership_url))
            .apply { installApi7(); installApi8(); installApi9() }
            .start()

    /** What [launch] started, for [closeAll]. */
    private val launched = mutableListOf<ActivityController<MainActivity>>()

    fun launch(intent: Intent = launcherIntent()): ActivityController<MainActivity> {
        preparePhone()
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).also { launched += it }.setup()
        idle()
        return controller
    }

    /**
     * Robolectric empties the main looper between tests. A dispatch that Compose's main dispatcher
     * posted just then (a state change from an OkHttp thread) is lost, and the dispatcher posts no
     * other while it waits for that one: changes made outside a composition are never applied, and
     * Compose never gets idle again. This rule, put before Compose's, posts its callback once more.
     */
    fun composeDispatcherResumed() = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
                fun field(name: String) = dispatcher.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(dispatcher)
                (field("handler") as Handler).post(field("dispatchCallback") as Runnable)
                base.evaluate()
            }
        }
    }

    /**
     * Ends the activities a test started and removes every window left (dialogs, popups): a
     * spinning loader left behind would keep the next test's Compose from getting idle.
     */
    fun closeAll() {
        launched.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        launched.clear()
        closeWindows()
    }

    /** Removes every window (activity, dialogs), shown or not: their compositions stop with them. */
    fun closeWindows() {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }
        val remove = global.javaClass.getMethod("removeView", View::class.java, Boolean::class.javaPrimitiveType)
        @Suppress("UNCHECKED_CAST")
        (views.get(global) as List<View>).toList().forEach { runCatching { remove.invoke(global, it, true) } }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until it is empty, a few times over, so work from other threads lands. */
    fun idle(rounds: Int = 10) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The windows on the screen, bottom first (activity, then dialogs). */
    @Suppress("UNCHECKED_CAST")
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val field = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }
        // The list is in the order the windows were added: the activity's own window goes first.
        return (field.get(global) as List<View>).filter { it.isShown }.sortedBy {
            (it.layoutParams as? WindowManager.LayoutParams)?.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
        }
    }

    /** The text on the screen, window by window, in layout order. */
    fun screenText(): String = windows()
        .map { window -> mutableListOf<String>().also { collectText(window, it) }.joinToString("\n") }
        .filter { it.isNotEmpty() }
        .joinToString("\n----\n")

    private fun collectText(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        when {
            view is RootForTest -> collectText(view.semanticsOwner.rootSemanticsNode, out)
            view is TextView && view.text.isNotBlank() -> out += view.text.toString()
            view is ViewGroup -> for (i in 0 until view.childCount) collectText(view.getChildAt(i), out)
        }
    }

    private fun collectText(node: SemanticsNode, out: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.text.isNotBlank()) out += it.text }
        node.children.forEach { collectText(it, out) }
    }

    /** A PNG of the screen: the activity's window with the dialogs drawn over it. */
    fun savePng(file: File): File {
        val windows = windows()
        val screen = windows.first()
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        windows.forEachIndexed { i, window ->
            val params = window.layoutParams as? WindowManager.LayoutParams
            if (i > 0 && params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val centered = i > 0 && (params == null || params.gravity and Gravity.VERTICAL_GRAVITY_MASK != Gravity.TOP)
            val x = if (centered) (screen.width - window.width) / 2f else 0f
            val y = if (centered) (screen.height - window.height) / 2f else 0f
            canvas.save()
            canvas.translate(x, y)
            window.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Prints the screen's text and saves its PNG under target/start (or -Dstart.dir). */
    fun show(name: String) {
        val png = savePng(File(System.getProperty("start.dir") ?: "target/start", "$name.png"))
        println("===== screen: $name (${png.absolutePath})\n${screenText()}\n=====")
    }
}
