package com.jaltara.snapwhen

import android.content.Context
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.printToString
import com.jaltara.snapwhen.data.api.SpotCommunityRepository
import com.jaltara.snapwhen.data.api.SunriseRepository
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.data.model.HighScoreRecord
import com.jaltara.snapwhen.data.model.SaveSpotShareRequest
import com.jaltara.snapwhen.data.net.BizMultipartUploader
import com.jaltara.snapwhen.ui.nav.AppNav
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking

/** Setup for the spot jobs' tests, made through the app's own repositories (not the jobs under test). */
object SpotSetup {
    /** Tomorrow's prediction at [address] for the signed-in user, as the high-score record it makes. */
    fun record(address: String, sunrise: Boolean = false): HighScoreRecord = runBlocking {
        val date = LocalDate.now(ZoneOffset.ofHours(8)).plusDays(1).toString()
        val id = if (sunrise) SunriseRepository.evaluate(address, date).recordId else SunsetRepository.evaluate(address, date).recordId
        SpotCommunityRepository.listHighScoreRecords().first { it.recordId == id }
    }

    /** A spot photo uploaded through the upload call; returns its URL. */
    fun photo(context: Context): String = runBlocking {
        val file = File(context.cacheDir, "spot-test.jpg").apply { writeBytes(ByteArray(256) { it.toByte() }) }
        BizMultipartUploader.uploadFile(file, "spot.jpg", "spot_photo")
    }

    /** Shares a spot from [record] at the record's place; returns its id. */
    fun share(record: HighScoreRecord, title: String, photo: String): Long = runBlocking {
        SpotCommunityRepository.createSpotShare(
            SaveSpotShareRequest(record.recordId, title, "视野开阔，傍晚光线很好", listOf(photo), record.longitude, record.latitude, record.shortAddress)
        ).id
    }
}

/** Opens [route] through the app's own navigation (for pages whose in-app entry is another area's page). */
fun ComposeTestRule.openRoute(route: String, args: Map<String, String>? = null) {
    runOnUiThread { AppNav.push(route, args) }
    waitForIdle()
}

/** Runs a test body; on failure prints the screen's semantics trees (all windows) before rethrowing. */
fun ComposeTestRule.dumpOnFail(block: () -> Unit) = try { block() } catch (e: Throwable) {
    val roots = onAllNodes(isRoot())
    for (i in 0 until roots.fetchSemanticsNodes().size) System.err.println(roots[i].printToString())
    throw e
}
