/*
 * Part of the stand-in server (see StubServer.kt): no weather service is rebuilt. The weather of a
 * place and date is a plain formula over the inputs: the nearest city's typical values (Places.kt)
 * plus a daily variation drawn from a random generator seeded with the date and the place rounded
 * to 0.1°, so the same query always gets the same weather:
 *   low cloud ±10 %, high+mid cloud ±10 %, PM2.5 ±8, humidity ±8 (mornings +5 % humidity).
 * The scores follow from it:
 *   cloudScore = 100 − 1.6·|upper − 45| − low        (high/mid cloud near 45 % colours best)
 *   aqiScore   = 100 − 1.2·PM2.5
 *   visScore   = 110 − humidity
 *   score      = 0.55·cloudScore + 0.25·aqiScore + 0.20·visScore   (each clamped to 0..100)
 */
package com.jaltara.snapwhen.stubserver

import java.time.LocalDate
import kotlin.math.abs
import kotlin.math.round
import kotlin.random.Random

class Weather(
    val low: Double, val high: Double, val mid: Double, val pm25: Double, val humidity: Double,
    val windSpeed: Double, val windDirection: Double, val temperature: Double,
) {
    val upper get() = high + mid
    val total get() = (low + upper * 0.8).coerceAtMost(100.0).r1()
    val cloudScore get() = (100 - 1.6 * abs(upper - 45) - low).clamp()
    val aqiScore get() = (100 - 1.2 * pm25).clamp()
    val visScore get() = (110 - humidity).clamp()
    val score get() = (0.55 * cloudScore + 0.25 * aqiScore + 0.20 * visScore).clamp().r1()

    companion object {
        fun of(lat: Double, lng: Double, date: LocalDate, morning: Boolean): Weather {
            val city = Places.nearestCity(lat, lng)
            val seed = date.toEpochDay() * 1_000_003 + Math.round(lat * 10) * 7919 + Math.round(lng * 10) + if (morning) 17 else 0
            val r = Random(seed)
            fun vary(base: Double, amp: Double) = (base + (r.nextDouble() * 2 - 1) * amp).coerceIn(0.0, 100.0)
            val upper = vary(city.upperCloud, 10.0)
            return Weather(
                low = vary(city.lowCloud, 10.0).r1(),
                high = (upper * 0.6).r1(),
                mid = (upper * 0.4).r1(),
                pm25 = vary(city.pm25, 8.0).r1(),
                humidity = vary(city.humidity + if (morning) 5 else 0, 8.0).r1(),
                windSpeed = (1 + r.nextDouble() * 6).r1(),
                windDirection = (r.nextDouble() * 360).r1(),
                temperature = (8 + 20 * kotlin.math.sin((date.dayOfYear - 100) / 365.0 * 2 * Math.PI) + (30 - city.lat) * 0.5 - if (morning) 6 else 0).r1(),
            )
        }
    }
}

fun Double.clamp() = coerceIn(0.0, 100.0)
fun Double.r1() = round(this * 10) / 10
