/*
 * Checks the DetailMetrics page against real evaluation results: a guest login and one sunset and
 * one sunrise evaluation run against the stub server. Each result is then encoded with
 * ApiClient.json and pushed as the route's evaluateResult argument. The values expected on each
 * tab are derived from the same result objects, so they follow whatever the stub returns. A
 * truncated JSON at the end checks that the page still renders when decoding fails.
 */
package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.api.SunriseRepository
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.data.net.ApiClient
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** DetailMetrics from a result passed as the route's JSON: the sunset and sunrise tabs, and a malformed JSON. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class DetailMetricsJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    /**
     * All three arguments are passed as strings; the result is the serialized JSON, not an object.
     */
    private fun open(mode: String, json: String, date: String) {
        compose.runOnUiThread {
            AppNav.push("DetailMetrics", mapOf("evaluateResult" to json, "predictMode" to mode, "selectedDate" to date))
        }
    }

    private fun tab(label: String) {
        compose.onNode(hasText(label)).performClick()
        // Waiting for idle after the tab click lets the next text check see the new tab's content.
        compose.waitForIdle()
    }

    @Test
    fun sunsetAndSunriseTabsAndMalformedJson() {
        compose.enterApp()
        val day = "${PredictionSetup.day(1)}"
        // Both evaluations run in one blocking call after the guest login, and the pair is
        // destructured into the two results.
        val (sunset, sunrise) = runBlocking {
            AuthRepository.guestLogin()
            SunsetRepository.evaluate("海南省三亚市天涯区三亚湾", day, longitude = 109.48, latitude = 18.27) to
                SunriseRepository.evaluate("海南省三亚市吉阳区鹿回头", day, longitude = 109.496, latitude = 18.218)
        }
        // The day has the form YYYY-MM-DD, so characters 5 to 6 and everything from index 8 give
        // the header's MM/DD.
        val date = "${day.substring(5, 7)}/${day.substring(8)}"

        open("sunset", ApiClient.json.encodeToString(SunsetEvaluateResult.serializer(), sunset), day)
        compose.awaitText("日落模式 · $date")
        compose.awaitText("核心指标雷达")
        tab("环境")
        compose.awaitText("环境指标")
        // PM2.5 is rounded to one decimal and a trailing ".0" is dropped: 35.04 gives round(350.4)
        // = 350, then 35.0, shown as "35"; 12.36 gives 124, shown as "12.4".
        compose.awaitText("${Math.round(sunset.aqi.pm25 * 10) / 10.0}".removeSuffix(".0"))
        tab("时间")
        compose.awaitText("拍摄窗口 · 方位 · 延时")
        // the levels come as the codes the page maps, so no fallback label shows
        compose.awaitText(sunset.uncertainty!!.recommendation!!)
        assertTrue(compose.hasNoText("数据不足") && compose.hasNoText("中等强度"))
        compose.runOnUiThread { AppNav.pop() }

        open("sunrise", ApiClient.json.encodeToString(SunriseEvaluateResult.serializer(), sunrise), day)
        compose.awaitText("日出模式 · $date")
        tab("通透")
        compose.awaitText("近地通透度明细")
        // Humidity is rounded to a whole number: 67.5 gives Math.round = 68, shown as "68%".
        compose.awaitText("${Math.round(sunrise.nearGroundClarity!!.relativeHumidity)}%")
        tab("时间")
        compose.awaitText("拍摄窗口与延时参数")
        compose.awaitText(sunrise.uncertainty!!.recommendation!!)
        assertTrue(compose.hasNoText("数据不足"))
        compose.runOnUiThread { AppNav.pop() }

        // a result that does not decode: the page still shows, with no result
        open("sunset", "{\"score\": \"not a number\"", day)
        compose.awaitText("日落模式 · $date")
        compose.awaitText("核心指标雷达")
    }
}
