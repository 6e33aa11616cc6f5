package com.jaltara.snapwhen

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.exifinterface.media.ExifInterface
import com.jaltara.snapwhen.data.local.TokenManager
import com.jaltara.snapwhen.stubserver.Account
import com.jaltara.snapwhen.stubserver.StubServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import javax.imageio.ImageIO
import org.robolectric.Shadows.shadowOf
import sun.misc.Unsafe

/** Setup for the prediction-record jobs: the server's calendar, the signed-in account, photos. */
object PredictionSetup {
    /** The server's calendar (China time); records are made for days relative to it. */
    fun day(plusDays: Long): LocalDate = LocalDate.now(ZoneOffset.ofHours(8)).plusDays(plusDays)

    /** The account behind the app's current token. */
    fun user(server: StubServer): Account = server.auth.userOf(TokenManager.getAccessToken())!!

    /** A warm-coloured JPEG in [dir] whose EXIF DateTimeOriginal is [shot] at 18:30. */
    fun photo(dir: File, name: String, shot: LocalDate): File {
        val img = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply {
            color = Color(0xE8, 0x6A, 0x2C); fillRect(0, 0, 64, 32)
            color = Color(0x30, 0x20, 0x40); fillRect(0, 32, 64, 16)
            dispose()
        }
        val file = File(dir, name)
        ImageIO.write(img, "jpg", file)
        ExifInterface(file.absolutePath).apply {
            setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "${shot.toString().replace('-', ':')} 18:30:00")
            saveAttributes()
        }
        return file
    }
}

/** Answers the photo picker the page just started with [photo]. */
fun ComposeTestRule.answerPhotoPicker(activity: Activity, photo: File) {
    val shadow = shadowOf(activity)
    awaitCondition { shadow.peekNextStartedActivityForResult() != null }
    val request = shadow.nextStartedActivityForResult
    shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    waitForIdle()
}

/** Clicks the last node showing exactly [text] (dialogs draw above the page). */
fun ComposeTestRule.clickLastText(text: String) {
    awaitText(text)
    val nodes = onAllNodesWithText(text)
    nodes[nodes.fetchSemanticsNodes().size - 1].performClick()
    waitForIdle()
}

/**
 * Robolectric neither draws windows nor snapshots compose layers as a device does, so a share
 * capture gets no picture: the test stands in for the display with compose's device snapshot path
 * (served by Robolectric's native graphics) and a drawn window after each frame from [start] until
 * [done].
 */
fun AndroidComposeTestRule<*, out ComponentActivity>.shareCaptureFrames(start: () -> Unit, done: () -> Boolean) {
    val field = GraphicsLayer::class.java.getDeclaredField("SnapshotImpl")
    val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
    val device = Class.forName("androidx.compose.ui.graphics.layer.LayerSnapshotV28").getDeclaredField("INSTANCE").get(null)
    unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), device)
    val end = System.currentTimeMillis() + 20_000
    mainClock.autoAdvance = false
    try {
        start()
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no capture within 20 s" }
            mainClock.advanceTimeByFrame()
            waitForIdle()
            runOnUiThread {
                val v = activity.window.decorView
                v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)))
            }
            Thread.sleep(20)
        }
    } finally {
        mainClock.autoAdvance = true
    }
}
