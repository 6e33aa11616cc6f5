/*
 * Part of the stand-in server (see StubServer.kt): the small place list it ships with, used for
 * geocoding, reverse geocoding, shooting-spot recommendations and each city's typical weather
 * (see Weather.kt). Coordinates are approximate GCJ-02 degrees.
 */
package com.jaltara.snapwhen.stubserver

import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class City(
    val name: String, val province: String, val code: String, val letter: String,
    val lat: Double, val lng: Double,
    /** typical low cloud and high+mid cloud cover (%), PM2.5 (µg/m³), relative humidity (%) */
    val lowCloud: Double, val upperCloud: Double, val pm25: Double, val humidity: Double,
)

class Place(
    val name: String, val city: City, val district: String, val lat: Double, val lng: Double,
    /** scenic spot type: lake, sea, mountain, park, city (a viewpoint), or "" for a plain place */
    val type: String = "",
    /** open horizon towards the west (sunset) and the east (sunrise) */
    val westOpen: Boolean = true, val eastOpen: Boolean = true,
) {
    val address: String get() = city.province.let { if (it == city.name) "" else it } + city.name + district + name
}

object Places {
    val cities = listOf(
        City("北京市", "北京市", "110100", "B", 39.9042, 116.4074, 15.0, 35.0, 45.0, 40.0),
        City("上海市", "上海市", "310100", "S", 31.2304, 121.4737, 30.0, 40.0, 35.0, 70.0),
        City("杭州市", "浙江省", "330100", "H", 30.2741, 120.1551, 30.0, 45.0, 35.0, 72.0),
        City("深圳市", "广东省", "440300", "S", 22.5431, 114.0579, 25.0, 45.0, 22.0, 75.0),
        City("广州市", "广东省", "440100", "G", 23.1291, 113.2644, 30.0, 40.0, 30.0, 75.0),
        City("成都市", "四川省", "510100", "C", 30.5728, 104.0668, 75.0, 20.0, 70.0, 85.0),
        City("重庆市", "重庆市", "500100", "C", 29.5630, 106.5516, 70.0, 25.0, 60.0, 85.0),
        City("三亚市", "海南省", "460200", "S", 18.2528, 109.5119, 15.0, 50.0, 12.0, 70.0),
        City("大理白族自治州", "云南省", "532900", "D", 25.6065, 100.2676, 10.0, 50.0, 10.0, 55.0),
        City("青岛市", "山东省", "370200", "Q", 36.0671, 120.3826, 20.0, 40.0, 30.0, 65.0),
        City("厦门市", "福建省", "350200", "X", 24.4798, 118.0894, 20.0, 45.0, 20.0, 70.0),
    )

    private fun c(name: String) = cities.first { it.name.startsWith(name) }

    val places = listOf(
        Place("天安门广场", c("北京"), "东城区", 39.9055, 116.3976, "city"),
        Place("景山公园", c("北京"), "西城区", 39.9254, 116.3967, "park"),
        Place("颐和园", c("北京"), "海淀区", 39.9999, 116.2755, "lake", eastOpen = false),
        Place("北海公园", c("北京"), "西城区", 39.9254, 116.3893, "lake"),
        Place("中山公园", c("北京"), "东城区", 39.9097, 116.3938, "park"),
        Place("外滩", c("上海"), "黄浦区", 31.2400, 121.4900, "city", westOpen = false),
        Place("陆家嘴", c("上海"), "浦东新区", 31.2397, 121.4998, "city"),
        Place("世纪公园", c("上海"), "浦东新区", 31.2152, 121.5516, "park"),
        Place("中山公园", c("上海"), "长宁区", 31.2207, 121.4165, "park"),
        Place("西湖断桥", c("杭州"), "西湖区", 30.2593, 120.1527, "lake"),
        Place("雷峰塔", c("杭州"), "西湖区", 30.2312, 120.1487, "lake"),
        Place("宝石山", c("杭州"), "西湖区", 30.2660, 120.1480, "mountain"),
        Place("深圳湾公园", c("深圳"), "南山区", 22.5160, 113.9560, "sea", eastOpen = false),
        Place("大梅沙", c("深圳"), "盐田区", 22.5940, 114.3050, "sea", westOpen = false),
        Place("广州塔", c("广州"), "海珠区", 23.1065, 113.3245, "city"),
        Place("白云山", c("广州"), "白云区", 23.1783, 113.2960, "mountain"),
        Place("天府广场", c("成都"), "青羊区", 30.6574, 104.0659, "city"),
        Place("人民公园", c("成都"), "青羊区", 30.6580, 104.0560, "park"),
        Place("洪崖洞", c("重庆"), "渝中区", 29.5630, 106.5780, "city"),
        Place("南山一棵树", c("重庆"), "南岸区", 29.5460, 106.6090, "mountain"),
        Place("三亚湾", c("三亚"), "天涯区", 18.2700, 109.4800, "sea", eastOpen = false),
        Place("鹿回头", c("三亚"), "吉阳区", 18.2180, 109.4960, "mountain"),
        Place("洱海", c("大理"), "大理市", 25.6950, 100.2000, "lake"),
        Place("双廊", c("大理"), "大理市", 25.9110, 100.1990, "lake"),
        Place("栈桥", c("青岛"), "市南区", 36.0600, 120.3180, "sea"),
        Place("八大关", c("青岛"), "市南区", 36.0530, 120.3630, "sea"),
        Place("中山公园", c("青岛"), "市南区", 36.0620, 120.3530, "park"),
        Place("环岛路", c("厦门"), "思明区", 24.4450, 118.1000, "sea", westOpen = false),
        Place("鼓浪屿", c("厦门"), "思明区", 24.4470, 118.0670, "sea"),
        Place("中山公园", c("厦门"), "思明区", 24.4600, 118.0930, "park"),
    )

    /** Places and cities whose name contains, or is contained in, the query, best match first. */
    fun search(query: String): List<Place> {
        val q = query.trim().removeSuffix("市")
        if (q.isEmpty()) return emptyList()
        val hits = places.filter { p ->
            p.address.contains(q) || q.contains(p.name) || (q.contains(p.city.name.removeSuffix("市")) && q.contains(p.name))
        }
        if (hits.isNotEmpty()) return hits.sortedByDescending { if (q.endsWith(it.name)) 1 else 0 }
        // a city alone resolves to its centre
        return cities.filter { q.contains(it.name.removeSuffix("市")) || it.name.contains(q) }
            .map { Place(it.name, it, "", it.lat, it.lng) }
    }

    fun nearestCity(lat: Double, lng: Double): City = cities.minBy { distanceMeters(lat, lng, it.lat, it.lng) }

    fun nearestPlace(lat: Double, lng: Double): Place = places.minBy { distanceMeters(lat, lng, it.lat, it.lng) }

    fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val r = 6_371_000.0
        fun rad(d: Double) = d * PI / 180
        val a = sin(rad(lat2 - lat1) / 2).pow(2) + cos(rad(lat1)) * cos(rad(lat2)) * sin(rad(lng2 - lng1) / 2).pow(2)
        return 2 * r * asin(sqrt(a))
    }
}
