/*
 * Drives the moon page under Robolectric against the stub server and checks that each selected day
 * shows what the server answers for the same date and coordinates. The test writes the location
 * into app state, pushes the moon route, then moves through today, a day three days ahead, a
 * knowledge card and the full-moon shortcut. serverPhase asks the server directly over HTTP, and
 * awaitPhase turns that answer into the texts the page must show, so expected values never come
 * from hard-coded phases. A last assertion checks the on-device rise/transit/set computation on
 * its own.
 */
package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.MoonPhaseVO
import com.jaltara.snapwhen.domain.util.MOON_PHASES
import com.jaltara.snapwhen.domain.util.MoonTimes
import com.jaltara.snapwhen.domain.util.getMoonShootParams
import com.jaltara.snapwhen.domain.util.moonTimesPrecise
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.nav.Routes
import java.net.URL
import java.time.LocalDate
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MoonScience: date chips, phase, rise/transit/set from the server, shooting parameters, knowledge cards. */
@RunWith(RobolectricTestRunner::class)
class MoonJobTest {
    /**
     * Order 0 makes this the outer rule, so the stub server is running before the compose rule
     * (order 1) launches MainActivity, and it stops only after the activity is gone.
     */
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    /**
     * Uses the same latitude and longitude the test writes into SnapwhenAppState, so the expected
     * answer is the one for the place the page is set to.
     */
    private fun serverPhase(date: LocalDate): MoonPhaseVO {
        val body = URL("${stub.server.baseUrl}/moon/phase?date=$date&latitude=39.9042&longitude=116.4074").readText()
        // The phase sits under the response's "data" member; `!!` fails the test at once when it
        // is missing. ignoreUnknownKeys lets MoonPhaseVO decode while the payload carries fields
        // it does not declare.
        return Json { ignoreUnknownKeys = true }.decodeFromJsonElement(MoonPhaseVO.serializer(), Json.parseToJsonElement(body).jsonObject["data"]!!)
    }

    /** The page shows the server's phase, times and the phase's shooting parameters for [date]. */
    private fun awaitPhase(date: LocalDate) {
        val vo = serverPhase(date)
        compose.awaitText("拍摄参数 · ${vo.phaseNameCn}")
        // listOfNotNull drops any time the server left null, so only the times it actually sent
        // are awaited here.
        listOfNotNull(vo.moonrise, vo.moonTransit, vo.moonset).forEach { compose.awaitText(it) }
        // Looks up the phase's index by its English name and waits for the first shooting
        // parameter's value; the header awaited above already ties the page to this phase.
        compose.awaitText(getMoonShootParams(MOON_PHASES.indexOfFirst { it.en == vo.phaseName })[0].value)
    }

    @Test
    fun datesPhaseTimesParamsAndKnowledge() {
        compose.enterApp()
        // The coordinates are set before the push, on the UI thread, so the page opens with them
        // already in place.
        compose.runOnUiThread {
            SnapwhenAppState.currentLat = 39.9042
            SnapwhenAppState.currentLon = 116.4074
            AppNav.push(Routes.MOON_SCIENCE)
        }
        val today = LocalDate.now()
        compose.awaitText("今天 · ")
        awaitPhase(today)

        val later = today.plusDays(3)
        // The chip label is zero-padded month/day, while the header awaited next is not padded:
        // month 3, day 7 gives the chip "03/07" and the header "3月7日".
        compose.awaitText("%02d/%02d".format(later.monthValue, later.dayOfMonth)).performScrollTo().performClick()
        compose.awaitText("${later.monthValue}月${later.dayOfMonth}日")
        awaitPhase(later)

        compose.awaitText("月亮错觉").performScrollTo().performClick()
        compose.awaitText("刚升起的月亮")

        // 🌕 jumps to the coming full moon (the selected day's label changes; today when it is one)
        compose.onAllNodes(hasText("🌕", substring = true) and hasClickAction()).onFirst().performScrollTo().performClick()
        compose.waitForIdle()
        // Scans days 1 to 29 ahead for a header label with its trailing space; the first one shown
        // is the selected full moon. When none is shown, the selection stayed on today.
        val full = (1L until 30).map(today::plusDays).firstOrNull { !compose.hasNoText("${it.monthValue}月${it.dayOfMonth}日 ") } ?: today
        // The server's own illumination must be above 0.9 for the chosen day, which checks that
        // the shortcut landed on a full moon.
        assertTrue(serverPhase(full).illumination > 0.9)
        awaitPhase(full)
        // times the server leaves out are computed on the device, in its (China) time: Kunming on
        // 2026-12-17 within minutes of the true 13:02 / 19:13 / 00:36
        assertEquals(MoonTimes("13:10", "19:20", "00:38"), moonTimesPrecise(25.04, 102.71, LocalDate.of(2026, 12, 17)))
    }
}
