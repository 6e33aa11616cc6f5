package com.jaltara.snapwhen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.jaltara.snapwhen.app.AppBootstrap
import com.jaltara.snapwhen.app.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: `mvn -B test -Dtest=LaunchApp` (README). The replacement server starts in-process and
 * the app is pointed at it; Robolectric creates SnapwhenApplication and launches MainActivity from
 * the manifest; this waits out the splash, prints the screen's texts and
 * writes a PNG of it, then agrees to the privacy dialog as a person would and does the same for the
 * main shell.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class LaunchApp {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    private val outDir = File(System.getProperty("screenshot.dir", "target/screenshots"))

    @Test
    fun start() {
        compose.waitUntil(20_000) { AppBootstrap.isReady() }
        show("launch-1")
        if (compose.onAllNodes(isRoot()).fetchSemanticsNodes().any { texts(it).contains("同意并继续") }) {
            compose.clickText("同意并继续")
            show("launch-2")
        }
    }

    private fun show(name: String) {
        compose.waitForIdle()
        println("=== screen $name ===")
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root -> texts(root).forEach { println("  $it") } }
        // every window root (the activity and any dialog) drawn at its place on the screen
        val roots = windowRoots()
        val main = compose.activity.window.decorView
        val bmp = Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        for (v in roots) {
            // a window smaller than the screen (a dialog) sits centred, as the window manager places it
            val x = if (v.width < bmp.width) (bmp.width - v.width) / 2f else 0f
            val y = if (v.height < bmp.height) (bmp.height - v.height) / 2f else 0f
            canvas.save(); canvas.translate(x, y); v.draw(canvas); canvas.restore()
        }
        outDir.mkdirs()
        val f = File(outDir, "$name.png")
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT ${f.absolutePath}")
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()) +
            node.children.flatMap { texts(it) }

    @Suppress("UNCHECKED_CAST")
    private fun windowRoots(): List<View> {
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val instance = wmg.getMethod("getInstance").invoke(null)
        val field = wmg.getDeclaredField("mViews").apply { isAccessible = true }
        return (field.get(instance) as List<View>).filter { it.isShown }
    }
}
