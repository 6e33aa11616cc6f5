package com.jaltara.snapwhen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.ComposeTestRule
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
