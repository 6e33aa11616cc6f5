/*
 * Part of the stand-in server (see StubServer.kt): sunset and sunrise predictions. Sun times and
 * azimuths come from SunCalc, the weather-dependent blocks from Weather's formula; each evaluate
 * stores a prediction record for its user. Also geocoding from the place list, shooting-spot
 * recommendations, the AI advice stream built from the record's own numbers (no language model is
 * rebuilt), and the mid-autumn config.
 */
package com.jaltara.snapwhen.stubserver

import com.jaltara.snapwhen.data.model.AQI
import com.jaltara.snapwhen.data.model.BurnskyIntensity
import com.jaltara.snapwhen.data.model.CloudAnalysis
import com.jaltara.snapwhen.data.model.ColorPrediction
import com.jaltara.snapwhen.data.model.ConvectiveStability
import com.jaltara.snapwhen.data.model.DawnAnalysis
import com.jaltara.snapwhen.data.model.EquipmentRisk
import com.jaltara.snapwhen.data.model.Glare
import com.jaltara.snapwhen.data.model.LocationRecommendation
import com.jaltara.snapwhen.data.model.MorningMistAssessment
import com.jaltara.snapwhen.data.model.NearGroundClarity
import com.jaltara.snapwhen.data.model.PeakMoment
import com.jaltara.snapwhen.data.model.SceneAnalysis
import com.jaltara.snapwhen.data.model.SceneFitness
import com.jaltara.snapwhen.data.model.ShootingSuccess
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunrisePeakMoment
import com.jaltara.snapwhen.data.model.SunriseSceneFitness
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetGoAdvice
import com.jaltara.snapwhen.data.model.SunsetProbability
import com.jaltara.snapwhen.data.model.TimeWindow
import com.jaltara.snapwhen.data.model.TimelapseAdvice
import com.jaltara.snapwhen.data.model.UncertaintyAnalysis
import com.jaltara.snapwhen.data.model.WakeUpAdvice
import com.jaltara.snapwhen.data.model.Wind
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class SunApi(private val server: StubServer) {
    private val json = StubServer.json

    /** China time now; tests may move it. */
    @Volatile var clock: () -> LocalDateTime = { LocalDateTime.now(ZoneOffset.ofHours(8)) }

    fun register() {
        server.route("GET", "/sunset/config") { c ->
            val (lat, lng) = coordsOrDefault(c)
            val now = clock()
            val sunset = SunCalc.time(now.toLocalDate(), lat, lng, -0.833, rising = false)
            Reply.ok(buildJsonObject {
                put("todaySunsetTime", sunset)
                put("defaultTargetDate", if (now.toLocalTime().toString().take(5) < sunset) "today" else "tomorrow")
            })
        }
        server.route("GET", "/sunrise/config") { c ->
            val (lat, lng) = coordsOrDefault(c)
            val now = clock()
            val today = SunCalc.time(now.toLocalDate(), lat, lng, -0.833, rising = true)
            Reply.ok(buildJsonObject {
                put("enabled", true); put("sunriseEnabled", true); put("modeFilterEnabled", true)
                put("supportedModes", buildJsonArray { add(json.encodeToJsonElement("sunset")); add(json.encodeToJsonElement("sunrise")) })
                put("minLeadMinutes", 30); put("maxForecastDays", 7); put("dailyEvaluateLimit", 50)
                put("todaySunriseTime", today)
                put("tomorrowSunriseTime", SunCalc.time(now.toLocalDate().plusDays(1), lat, lng, -0.833, rising = true))
                put("defaultTargetDate", if (now.toLocalTime().toString().take(5) < today) "today" else "tomorrow")
            })
        }
        server.route("POST", "/sunset/evaluate") { c -> Reply.ok(evaluate(c, "sunset")) }
        server.route("POST", "/sunrise/evaluate") { c -> Reply.ok(evaluate(c, "sunrise")) }
        server.route("POST", "/sunset/location") { c -> Reply.ok(locations(c, "sunset")) }
        server.route("POST", "/sunrise/location") { c -> Reply.ok(locations(c, "sunrise")) }
        server.route("POST", "/sunset/geocode") { c -> Reply.ok(geocode(c.need("address"))) }
        server.route("POST", "/sunset/reverse-geocode") { c ->
            val p = Places.nearestPlace(c.double("latitude") ?: 0.0, c.double("longitude") ?: 0.0)
            Reply.ok(buildJsonObject {
                put("success", true); put("address", p.address); put("city", p.city.name)
                put("district", p.district); put("place", p.name)
            })
        }
        server.route("POST", "/sunset/app/advice") { c -> advice(c, "sunset") }
        server.route("POST", "/sunrise/app/advice") { c -> advice(c, "sunrise") }
        server.route("GET", "/moon/midautumn/config") {
            val today = clock().toLocalDate()
            val festival = MoonCalc.midAutumn(today.year)
            Reply.ok(buildJsonObject {
                put("enabled", !today.isBefore(festival.minusDays(7)) && !today.isAfter(festival.plusDays(1)))
                put("solarDate", festival.toString())
                put("startDate", festival.minusDays(7).toString()); put("endDate", festival.plusDays(1).toString())
                put("recommendText", "中秋 ${festival.monthValue}月${festival.dayOfMonth}日 · 月满人团圆，去看今年的月亮")
            })
        }
    }

    private fun coordsOrDefault(c: Call): Pair<Double, Double> {
        val lat = c.qDouble("latitude")?.takeIf { it != 0.0 }
        val lng = c.qDouble("longitude")?.takeIf { it != 0.0 }
        if (lat != null && lng != null) return lat to lng
        return Places.cities[0].let { it.lat to it.lng }
    }

    // ---------------------------------------------------------------- evaluate

    private fun evaluate(c: Call, type: String): JsonObject {
        val user = c.user
        val address = c.need("address")
        val date = runCatching { LocalDate.parse(c.need("date")) }.getOrElse { fail("日期格式错误", "BAD_REQUEST", 400) }
        var lat = c.double("latitude")?.takeIf { it != 0.0 }
        var lng = c.double("longitude")?.takeIf { it != 0.0 }
        if (lat == null || lng == null) {
            val hit = Places.search(address).firstOrNull() ?: fail("未找到该地点，请补充行政区或修正名称", "ADDRESS_NOT_FOUND")
            lat = hit.lat; lng = hit.lng
        }
        val now = clock()
        if (date.isBefore(now.toLocalDate())) fail("该日期已过，请选择今天或之后的日期", "DATE_PAST")
        val sunrise = type == "sunrise"
        val event = SunCalc.eventMinutes(date, lat, lng, -0.833, rising = sunrise) ?: fail("该日期没有日出日落", "NO_SUN_EVENT")
        if (date == now.toLocalDate() && now.hour * 60 + now.minute >= event) {
            fail(if (sunrise) "今天的日出已经过去了" else "今天的日落已经过去了", "PAST_SUNSET")
        }
        val w = Weather.of(lat, lng, date, morning = sunrise)
        val id = server.records.newId()
        val token = UUID.randomUUID().toString().replace("-", "")
        val result = if (sunrise) json.encodeToJsonElement(sunriseResult(date, lat, lng, w))
            else json.encodeToJsonElement(sunsetResult(date, lat, lng, w))
        val extra = buildJsonObject {
            put("recordId", id); put("latitude", lat); put("longitude", lng)
            put("predictionToken", token); put("targetDate", date.toString())
        }
        val full = JsonObject(result.jsonObject + extra)
        server.records.add(Record(id, user.id, type, address, lat, lng, date, w.score, full, token, c.long("favoriteLocationId")))
        return full
    }

    private fun level(score: Double) = when {
        score >= 76 -> "强烈建议拍摄"
        score >= 56 -> "建议拍摄"
        score >= 31 -> "一般"
        else -> "不建议拍摄"
    }

    private fun window(date: LocalDate, lat: Double, lng: Double, from: Double, to: Double, rising: Boolean) =
        TimeWindow(SunCalc.time(date, lat, lng, from, rising), SunCalc.time(date, lat, lng, to, rising))

    private fun shift(hhmm: String, minutes: Int) = if (hhmm.isEmpty()) "" else SunCalc.hhmm((SunCalc.minutesOf(hhmm) + minutes).toDouble())

    private fun aqi(w: Weather) = AQI(
        pm25 = w.pm25, pm10 = (w.pm25 * 1.6).r1(), cnAqi = (w.pm25 * 1.4).r1(), usAqi = (w.pm25 * 1.9).r1(),
        aod = (w.pm25 / 100).r1(),
        aqiLevel = when { w.pm25 <= 35 -> "优"; w.pm25 <= 75 -> "良"; else -> "轻度污染" },
        pm25Description = if (w.pm25 <= 35) "空气通透，远景清晰" else "有霾，远景发灰", dataSource = "stub",
    )

    private fun wind(w: Weather): Wind {
        val dirs = listOf("北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风")
        val scale = when { w.windSpeed < 1.6 -> 1.0; w.windSpeed < 3.4 -> 2.0; w.windSpeed < 5.5 -> 3.0; else -> 4.0 }
        return Wind(
            windSpeed = w.windSpeed, windGusts = (w.windSpeed * 1.5).r1(), windDirection = w.windDirection,
            windDirectionDesc = dirs[((w.windDirection + 22.5) / 45).toInt() % 8], windScale = scale,
            windLevel = "${scale.toInt()}级", windowImpactDesc = if (scale >= 4) "风大，注意三脚架稳定" else "风力对拍摄影响小",
            advice = if (scale >= 4) "压低脚架，挂重物稳固" else "常规架设即可",
        )
    }

    private fun burnsky(score: Double): BurnskyIntensity {
        val lvl = ((score / 20).toInt() + 1).coerceIn(1, 5)
        val names = listOf("无烧", "微烧", "小烧", "中烧", "大烧")
        return BurnskyIntensity(
            level = lvl, name = names[lvl - 1], description = "预计${names[lvl - 1]}",
            durationMinutes = (lvl * 6).toDouble(), durationEstimate = "约 ${lvl * 6} 分钟",
            photographyAdvice = if (lvl >= 3) "提前到位，连拍色彩变化" else "以剪影和氛围为主",
        )
    }

    private fun sunsetResult(date: LocalDate, lat: Double, lng: Double, w: Weather): SunsetEvaluateResult {
        val sunset = SunCalc.time(date, lat, lng, -0.833, rising = false)
        val golden = window(date, lat, lng, 6.0, -4.0, rising = false)
        val blue = window(date, lat, lng, -4.0, -6.0, rising = false)
        val score = w.score
        val fire = (w.cloudScore * 0.8 + w.aqiScore * 0.2).r1()
        val disc = (100 - w.low - w.pm25 * 0.5).clamp().r1()
        val silhouette = (60 + w.visScore * 0.4).clamp().r1()
        val timelapse = ((fire + disc) / 2).r1()
        val best = listOf("fire_cloud" to fire, "sun_disc" to disc, "silhouette" to silhouette).maxBy { it.second }
        val bestName = mapOf("fire_cloud" to "火烧云", "sun_disc" to "落日圆盘", "silhouette" to "剪影")[best.first]!!
        val arriveBy = golden.start.ifEmpty { shift(sunset, -45) }
        return SunsetEvaluateResult(
            date = date.toString(), score = score, level = level(score), sunsetTime = sunset, astronomicalSunset = sunset,
            goldenHour = golden, blueHour = blue,
            sunsetAzimuth = SunCalc.horizonAzimuth(date, lat, rising = false).r1(),
            sunsetProbability = SunsetProbability((score / 100).r2(), w.cloudScore.r1(), w.aqiScore.r1(), w.visScore.r1()),
            cloudAnalysis = CloudAnalysis(w.high, w.mid, w.low, w.total, cloudVerdict(w)),
            aqi = aqi(w), humidity = w.humidity, clarityScore = w.visScore.r1(),
            shootingSuccess = ShootingSuccess(
                successRate = score, cloudOcclusionRisk = if (w.low > 50) "high" else if (w.low > 25) "medium" else "low",
                cloudOcclusionDesc = "低云 ${w.low.toInt()}%", occlusionProbability = (w.low / 100).r2(),
                advice = if (score >= 56) "值得出发" else "可作为备选",
            ),
            uncertainty = uncertainty(date, w),
            glare = Glare((100 - w.low).clamp().r1(), if (w.low < 30) "强" else "弱", "注意逆光眩光，可用遮光罩"),
            wind = wind(w),
            convectiveStability = convective(w),
            burnskyIntensity = burnsky(score),
            colorPrediction = ColorPrediction(
                if (score >= 56) listOf("橙红", "金黄") else listOf("灰蓝"), listOf("紫粉"),
                colorIntensity(score), gradientType(w), TimeWindow(sunset, shift(sunset, 20)),
            ),
            scene = SceneAnalysis(best.first, bestName, cloudVerdict(w), fire, disc, "以$bestName 为主"),
            sceneFitness = SceneFitness(fire, disc, silhouette, timelapse, best.first, bestName, "推荐拍$bestName"),
            peakMoment = PeakMoment(
                fireCloudPeak = TimeWindow(shift(sunset, 5), shift(sunset, 20)),
                sunDiscPeak = TimeWindow(shift(sunset, -10), sunset),
                silhouettePeak = TimeWindow(sunset, shift(sunset, 10)),
                overallPeak = TimeWindow(shift(sunset, -5), shift(sunset, 15)),
                description = "日落前后 15 分钟最出片",
            ),
            timelapseAdvice = TimelapseAdvice(arriveBy, blue.end.ifEmpty { shift(sunset, 30) }, 5.0, 300.0, "5 秒间隔，约 300 张"),
            scoreConstraint = if (w.low > 60) "低云封顶" else null,
            goAdvice = SunsetGoAdvice(
                worthGoingScore = score, verdict = if (score >= 56) "值得去" else if (score >= 31) "看心情" else "不建议",
                arriveBy = arriveBy, departBefore = shift(arriveBy, -30),
                positionTip = "面向西方 ${SunCalc.horizonAzimuth(date, lat, rising = false).toInt()}° 方向，前景开阔处",
                reason = cloudVerdict(w),
            ),
        )
    }

    private fun sunriseResult(date: LocalDate, lat: Double, lng: Double, w: Weather): SunriseEvaluateResult {
        val sunrise = SunCalc.time(date, lat, lng, -0.833, rising = true)
        val golden = window(date, lat, lng, -4.0, 6.0, rising = true)
        val blue = window(date, lat, lng, -6.0, -4.0, rising = true)
        val score = w.score
        val fire = (w.cloudScore * 0.8 + w.aqiScore * 0.2).r1()
        val disc = (100 - w.low - w.pm25 * 0.5).clamp().r1()
        val sea = (w.humidity - 30 - w.windSpeed * 3).clamp().r1()
        val silhouette = (60 + w.visScore * 0.4).clamp().r1()
        val timelapse = ((fire + disc) / 2).r1()
        val best = listOf("morning_glow" to fire, "sun_disc" to disc, "sea_of_clouds" to sea, "silhouette" to silhouette).maxBy { it.second }
        val bestName = mapOf("morning_glow" to "朝霞", "sun_disc" to "日出圆盘", "sea_of_clouds" to "云海晨雾", "silhouette" to "剪影")[best.first]!!
        val arriveBy = shift(sunrise, -45)
        val dewSpread = ((100 - w.humidity) / 5).r1()
        return SunriseEvaluateResult(
            score = score, level = level(score), sunriseTime = sunrise, astronomicalSunrise = sunrise,
            sunriseAzimuth = SunCalc.horizonAzimuth(date, lat, rising = true).r1(),
            goldenHour = golden, blueHour = blue,
            morningProbability = SunsetProbability((score / 100).r2(), w.cloudScore.r1(), w.aqiScore.r1(), w.visScore.r1()),
            cloudAnalysis = CloudAnalysis(w.high, w.mid, w.low, w.total, cloudVerdict(w)),
            aqi = aqi(w), humidity = w.humidity, clarityScore = w.visScore.r1(),
            glare = Glare((100 - w.low).clamp().r1(), if (w.low < 30) "强" else "弱", "注意逆光眩光"),
            timelapseAdvice = TimelapseAdvice(blue.start.ifEmpty { arriveBy }, shift(sunrise, 30), 5.0, 300.0, "5 秒间隔，约 300 张"),
            wind = wind(w), convectiveStability = convective(w), uncertainty = uncertainty(date, w),
            sceneFitness = SunriseSceneFitness(
                fireCloudScore = fire, sunDiscScore = disc, seaOfCloudsScore = sea, timelapseScore = timelapse,
                silhouetteScore = silhouette, bestScene = best.first, bestSceneName = bestName, advice = "推荐拍$bestName",
            ),
            peakMoment = SunrisePeakMoment(
                fireCloudPeak = TimeWindow(shift(sunrise, -20), shift(sunrise, -5)),
                sunDiscPeak = TimeWindow(sunrise, shift(sunrise, 10)),
                silhouettePeak = TimeWindow(shift(sunrise, -10), sunrise),
                mistBurnOff = if (sea > 50) TimeWindow(shift(sunrise, 20), shift(sunrise, 60)) else null,
                overallPeak = TimeWindow(shift(sunrise, -15), shift(sunrise, 5)),
                description = "日出前 15 分钟朝霞最浓",
            ),
            burnskyIntensity = burnsky(score),
            shootingSuccess = ShootingSuccess(score, if (w.low > 50) "high" else "low", "低云 ${w.low.toInt()}%", (w.low / 100).r2(), "提前到位"),
            scoreConstraint = if (w.low > 60) "低云封顶；东向地平线受阻" else null,
            morningMist = MorningMistAssessment(
                applicable = sea > 50, probability = (sea / 100).r2(), risk = mistRisk(sea, w),
                waterVaporScore = w.humidity, stabilityScore = 60.0, coolingScore = 50.0, seaOfCloudsScore = sea,
                steamFogProbability = (sea / 200).r2(), verdict = if (sea > 50) "有机会见到晨雾" else "晨雾概率低",
            ),
            nearGroundClarity = NearGroundClarity(
                relativeHumidity = w.humidity, dewPointSpread = dewSpread, effectiveAod = (w.pm25 / 100).r2(),
                visibilityKm = (30 - w.humidity / 5).coerceAtLeast(2.0).r1(), clarityScore = w.visScore.r1(),
                hazeVerdict = hazeVerdict(w),
            ),
            equipmentRisk = EquipmentRisk(
                temperatureC = w.temperature, dewPointC = (w.temperature - dewSpread).r1(), dewPointSpread = dewSpread,
                lensFogRisk = dewSpread < 3, frostRisk = w.temperature < 0, lowTemperatureRisk = w.temperature < -5,
                riskLevel = when {
                    w.temperature < -5 || (dewSpread < 3 && w.temperature < 0) -> "HIGH"
                    dewSpread < 3 || w.temperature < 0 -> "MEDIUM"
                    else -> "NONE"
                },
                advice = if (dewSpread < 3) "镜头易起雾，带暖宝宝" else null,
            ),
            wakeUpAdvice = WakeUpAdvice(
                worthGettingUpScore = score, verdict = if (score >= 56) "值得早起" else "可以多睡会",
                departBefore = shift(arriveBy, -30), wakeUpAt = shift(arriveBy, -60), arriveBy = arriveBy, reason = cloudVerdict(w),
            ),
            sceneTags = listOf(if (best.first == "sea_of_clouds" || best.first == "morning_glow") best.first else "clear_dawn"),
            dawnAnalysis = DawnAnalysis(
                astronomicalDawn = SunCalc.time(date, lat, lng, -18.0, rising = true),
                nauticalDawn = SunCalc.time(date, lat, lng, -12.0, rising = true),
                civilDawn = SunCalc.time(date, lat, lng, -6.0, rising = true),
                blueHour = blue, goldenHour = golden, shootingWindow = TimeWindow(blue.start, shift(sunrise, 20)),
                description = "民用晨光始于 ${SunCalc.time(date, lat, lng, -6.0, rising = true)}", worthShooting = score >= 56,
            ),
        )
    }

    /**
     * How far the formula can be trusted: less the further ahead the date (about 6 points a day) and
     * the more low and high/mid cloud are mixed (the smaller layer's share); the probability range
     * widens as confidence falls. The risk follows the score's own cloud and low-cloud numbers.
     */
    private fun uncertainty(date: LocalDate, w: Weather): UncertaintyAnalysis {
        val daysAhead = (date.toEpochDay() - clock().toLocalDate().toEpochDay()).coerceAtLeast(0)
        val mixed = minOf(w.low, w.upper)
        val confidence = (92 - 6.0 * daysAhead - 0.6 * mixed).coerceIn(20.0, 95.0).r1()
        val spread = ((100 - confidence) / 3 + 4).r1()
        val sources = listOfNotNull(
            "预报时效 $daysAhead 天".takeIf { daysAhead >= 2 },
            "低云与中高云并存".takeIf { mixed >= 25 },
            "湿度偏高，云底易变".takeIf { w.humidity >= 80 },
        ).ifEmpty { listOf("云层变化") }
        return UncertaintyAnalysis(
            probabilityLower = (w.score - spread).clamp().r1(), probabilityUpper = (w.score + spread).clamp().r1(),
            confidenceScore = confidence,
            confidenceLevel = when { confidence >= 75 -> "HIGH"; confidence >= 55 -> "MEDIUM"; else -> "LOW" },
            riskLevel = when { w.low >= 80 -> "EXTREME"; w.low > 60 || w.cloudScore < 20 -> "HIGH"; w.low > 30 || w.cloudScore < 50 -> "MEDIUM"; else -> "LOW" },
            uncertaintySources = sources,
            recommendation = if (confidence >= 75) "预测较稳定，按计划出发" else "出发前一小时再看一次预测",
        )
    }

    /**
     * Convection from the same weather: warm, humid air gives energy (cape ≈ 2 · T · (RH − 40)),
     * the lifted index falls with it, and wind stirs the rest; levels as the app maps them.
     */
    private fun convective(w: Weather): ConvectiveStability {
        val cape = (2 * w.temperature.coerceAtLeast(0.0) * (w.humidity - 40).coerceAtLeast(0.0)).r1()
        val activity = (cape / 30 + w.windSpeed * 3).clamp().r1()
        val (level, name) = when {
            activity < 30 -> "stable" to "稳定"; activity < 55 -> "moderate" to "中等"
            activity < 80 -> "active" to "活跃"; else -> "very_active" to "非常活跃"
        }
        val text = mapOf("stable" to "大气稳定，云形变化慢", "moderate" to "大气略有起伏，云形缓慢变化",
            "active" to "对流活跃，云形变化快", "very_active" to "强对流，注意雷雨")[level]!!
        return ConvectiveStability(cape, (6 - cape / 300).r1(), level, name, activity, text)
    }

    private fun colorIntensity(score: Double) = when {
        score >= 76 -> "VERY_HIGH"; score >= 56 -> "HIGH"; score >= 31 -> "MEDIUM"; else -> "LOW"
    }

    /** Few upper clouds scatter the colour, a low deck lays it in bands, else it spreads from the sun. */
    private fun gradientType(w: Weather) = when {
        w.upper < 25 -> "SCATTERED"; w.low > 50 -> "HORIZONTAL"; else -> "RADIAL"
    }

    /** Where the spot stands against the morning fog (low cloud): above it, at its edge, in it. */
    private fun mistRisk(sea: Double, w: Weather) = when {
        sea <= 50 -> "none"; w.low < 20 -> "above_sea_of_clouds"; w.low < 40 -> "marginal"; w.low < 60 -> "in_mist_light"; else -> "engulfed"
    }

    private fun hazeVerdict(w: Weather) = when {
        w.visScore >= 50 -> "通透"; w.humidity >= 95 || w.pm25 > 75 -> "重度霭"; w.humidity >= 80 -> "晨霭"; else -> "发白"
    }

    private fun cloudVerdict(w: Weather) = when {
        w.low > 60 -> "低云厚重，地平线被遮挡"
        w.upper in 30.0..60.0 && w.low < 30 -> "中高云适量，易出火烧云"
        w.upper < 20 -> "云量偏少，以纯净天色为主"
        else -> "云量偏多，色彩受限"
    }

    private fun Double.r2() = Math.round(this * 100) / 100.0

    // ---------------------------------------------------------------- places

    private fun geocode(address: String): JsonObject {
        val hits = Places.search(address)
        return buildJsonObject {
            when {
                hits.isEmpty() -> { put("success", false); put("ambiguous", false); put("message", "未找到该地点，请补充行政区或修正名称") }
                hits.size == 1 -> {
                    put("success", true); put("ambiguous", false)
                    // [latitude, longitude], as the app reads coordinate pairs
                    put("coords", buildJsonArray { add(json.encodeToJsonElement(hits[0].lat)); add(json.encodeToJsonElement(hits[0].lng)) })
                    put("candidates", JsonArray(listOf(candidate(hits[0], address))))
                }
                else -> {
                    put("success", true); put("ambiguous", true)
                    put("candidates", JsonArray(hits.map { candidate(it, address) }))
                }
            }
        }
    }

    private fun candidate(p: Place, query: String) = buildJsonObject {
        put("name", p.name); put("address", p.address); put("adname", p.district); put("cityname", p.city.name)
        put("lat", p.lat); put("lng", p.lng); put("score", if (query.contains(p.city.name.removeSuffix("市"))) 1.0 else 0.8)
    }

    private fun locations(c: Call, type: String): JsonObject {
        c.user
        val lat = c.double("latitude") ?: fail("缺少坐标", "BAD_REQUEST", 400)
        val lng = c.double("longitude") ?: fail("缺少坐标", "BAD_REQUEST", 400)
        val radius = c.double("radius") ?: 5000.0
        val date = runCatching { LocalDate.parse(c.str("date")) }.getOrElse { clock().toLocalDate() }
        val sunrise = type == "sunrise"
        val near = Places.places.filter { it.type.isNotEmpty() }
            .map { it to Places.distanceMeters(lat, lng, it.lat, it.lng) }
            .let { all -> all.filter { it.second <= radius }.ifEmpty { all.sortedBy { it.second }.take(3) } }
        val list = near.map { (p, d) ->
            val open = if (sunrise) p.eastOpen else p.westOpen
            val w = Weather.of(p.lat, p.lng, date, sunrise)
            val score = (w.score + (if (open) 8 else -12) - d / 2000).clamp().r1()
            json.encodeToJsonElement(LocationRecommendation(
                name = p.name, address = p.address, distanceMeters = d.r1(), score = score,
                reason = (if (open) (if (sunrise) "东向开阔" else "西向开阔") else (if (sunrise) "东侧有遮挡" else "西侧有遮挡")) + "，" + typeLabel(p.type) + "视野",
                // the app reads the one open flag for the mode's side (east at sunrise)
                latitude = p.lat, longitude = p.lng, westOpen = open, westBlocked = !open,
                sunsetAngle = SunCalc.horizonAzimuth(date, p.lat, rising = sunrise).r1(),
                locationType = p.type, locationTypeLabel = typeLabel(p.type),
            ))
        }.sortedByDescending { (it as JsonObject)["score"].asString()!!.toDouble() }
        return buildJsonObject { put("locations", JsonArray(list)) }
    }

    private fun typeLabel(type: String) = when (type) {
        "lake" -> "湖景"; "sea" -> "海景"; "mountain" -> "山顶"; "park" -> "公园"; "city" -> "城市"; else -> "地点"
    }

    // ---------------------------------------------------------------- advice stream

    private fun advice(c: Call, type: String): Reply {
        val user = c.user
        val record = c.str("recordId")?.let { server.records.of(user, it) }
            ?: server.records.list(user).firstOrNull { it.type == type && it.address == c.str("address") }
            ?: fail("请先完成预测", "RECORD_NOT_FOUND")
        return Reply.Stream { emit -> adviceBlocks(record).forEach { emit(it.toString()) } }
    }

    /** The advice blocks, built from the record's own numbers. */
    fun adviceBlocks(r: Record): List<JsonObject> {
        val res = r.result
        fun num(vararg path: String): Double? {
            var el: kotlinx.serialization.json.JsonElement? = res
            for (p in path) el = (el as? JsonObject)?.get(p)
            return el.asString()?.toDoubleOrNull()
        }
        fun str(vararg path: String): String {
            var el: kotlinx.serialization.json.JsonElement? = res
            for (p in path) el = (el as? JsonObject)?.get(p)
            return el.asString().orEmpty()
        }
        val sunrise = r.type == "sunrise"
        val time = str(if (sunrise) "sunriseTime" else "sunsetTime")
        val score = r.score
        val good = score >= 56
        fun block(type: String, fill: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit) = buildJsonObject { put("type", type); fill() }
        fun items(vararg pairs: Pair<String, String>) = JsonArray(pairs.map { (k, v) -> buildJsonObject { put("label", k); put("value", v) } })
        return listOf(
            block("section") { put("id", "verdict"); put("title", "整体判断"); put("level", if (good) "success" else "warning") },
            block("paragraph") {
                put("text", "${r.shortAddress} ${r.date} ${if (sunrise) "日出" else "日落"} $time，综合评分 ${score.toInt()} 分（${str("level")}）。")
            },
            block("tip") { put("icon", if (good) "lightbulb" else "warning"); put("text", str("cloudAnalysis", "verdict")) },
            block("section") { put("id", "plan"); put("title", "拍摄安排") },
            block("timeline") {
                put("items", JsonArray(listOfNotNull(
                    str("goldenHour", "start").takeIf { it.isNotEmpty() }?.let { buildJsonObject { put("time", it); put("label", "黄金时刻开始") } },
                    buildJsonObject { put("time", time); put("label", if (sunrise) "日出" else "日落") },
                    str("blueHour", if (sunrise) "start" else "end").takeIf { it.isNotEmpty() }?.let { buildJsonObject { put("time", it); put("label", "蓝调时刻") } },
                )))
            },
            block("metrics") {
                put("items", items(
                    "低云" to "${num("cloudAnalysis", "low")?.toInt()}%",
                    "中高云" to "${((num("cloudAnalysis", "high") ?: 0.0) + (num("cloudAnalysis", "mid") ?: 0.0)).toInt()}%",
                    "PM2.5" to "${num("aqi", "pm25")?.toInt()}",
                    "湿度" to "${num("humidity")?.toInt()}%",
                ))
            },
            block("list") {
                put("ordered", true)
                put("items", JsonArray(listOf(
                    "提前 30 分钟到达并架好三脚架",
                    if (sunrise) "面向东方 ${num("sunriseAzimuth")?.toInt()}° 方向构图" else "面向西方 ${num("sunsetAzimuth")?.toInt()}° 方向构图",
                    if (good) "连拍记录色彩变化" else "以剪影与氛围为主",
                ).map { buildJsonObject { put("text", it) } }))
            },
            block("paramCard") {
                put("items", JsonArray(listOf(
                    buildJsonObject { put("param", "光圈"); put("value", "f/8"); put("desc", "风光常用") },
                    buildJsonObject { put("param", "ISO"); put("value", "100") },
                    buildJsonObject { put("param", "曝光补偿"); put("value", if (good) "-0.7EV" else "-0.3EV") },
                )))
            },
            block("done") { },
        )
    }
}
