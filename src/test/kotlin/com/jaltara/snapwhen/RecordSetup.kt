package com.jaltara.snapwhen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.stubserver.StubServer
import java.awt.image.BufferedImage
import java.io.File
import java.nio.ByteBuffer
import java.time.LocalDate
import java.time.ZoneOffset
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import sun.misc.Unsafe

/**
 * Setup for the archive, statistics, shot-location and photo jobs, through the app's own
 * repositories: a user signed in by SMS code, and sunset records with a photo (a JPEG written to the
 * app's cache with its EXIF shooting time on the record's date), archived when asked.
 */
object RecordSetup {
    fun day(plus: Long): LocalDate = LocalDate.now(ZoneOffset.ofHours(8)).plusDays(plus)

    fun signIn(server: StubServer, phone: String) = runBlocking {
        AuthRepository.sendSmsCode(phone)
        AuthRepository.phoneLogin(phone, server.auth.lastCode(phone)!!)
    }

    /** A record at [address] (at 洱海's coordinates when [here]) with a warm or grey photo shot at 19:30; returns its id. */
    fun record(
        context: Context, address: String, date: LocalDate = day(1), warm: Boolean = true,
        archive: Boolean = true, here: Boolean = false,
    ): String = runBlocking {
        val r = if (here) SunsetRepository.evaluate(address, "$date", longitude = 100.2, latitude = 25.695)
            else SunsetRepository.evaluate(address, "$date")
        val id = r.recordId!!
        UserRepository.uploadPredictionPhoto(context, id, photo(context, date, warm), shootTime = "$date 19:30", predictionToken = r.predictionToken)
        if (archive) UserRepository.archivePrediction(id)
        id
    }

    private fun photo(context: Context, date: LocalDate, warm: Boolean): Uri {
        val img = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply {
            color = if (warm) java.awt.Color(240, 110, 40) else java.awt.Color(120, 120, 120)
            fillRect(0, 0, 64, 48); dispose()
        }
        val file = File(context.cacheDir, "shot_${System.nanoTime()}.jpg")
        ImageIO.write(img, "jpg", file)
        ExifInterface(file).apply {
            setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "${date.toString().replace('-', ':')} 19:30:00")
            saveAttributes()
        }
        // Decoding on the main thread first sets up the native graphics' JNI class cache here: set
        // up first from the image loader's worker thread, it cannot find java.nio classes and aborts.
        file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.apply { copyPixelsToBuffer(ByteBuffer.allocate(byteCount)) }
        return Uri.fromFile(file)
    }
}

/**
 * Robolectric neither draws windows nor snapshots compose layers as a device does (under Robolectric
 * compose takes a software snapshot, which cannot draw the RenderNode layers it records). For a
 * share capture the test stands in for the display: compose's device snapshot path, which
 * Robolectric's native hardware bitmaps serve, and a drawn window after each frame from [start]
 * until [done].
 */
fun AndroidComposeTestRule<*, out ComponentActivity>.captureFrames(start: () -> Unit, done: () -> Boolean) {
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
