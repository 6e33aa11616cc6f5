/*
 * Declares the fixed set of navigation apps a destination can be handed to, plus the key and store
 * names for the user's default choice. Each candidate's uriTemplate carries {lat}, {lon} and
 * {name} placeholders for the destination, and find maps a stored appId back to its candidate.
 */
package com.jaltara.snapwhen.platform.nav

object NavAppConfig {
    /** 默认导航应用的偏好 key */
    const val PREF_KEY = "default_navi_app"
    const val PREF_STORE = "snapwhen_settings"

    /**
     * Order here is the order find scans; appIds are distinct, so each id matches exactly one
     * entry.
     */
    val CANDIDATES: List<NavAppCandidate> = listOf(
        NavAppCandidate(
            displayName = "高德地图",
            appId       = "amap",
            brandColor  = 0xFF00B359,
            detectLink  = "androidamap://",
            androidPackage = "com.autonavi.minimap",
            uriTemplate = "androidamap://route/plan/?sourceApplication=snapwhen" +
                          "&dlat={lat}&dlon={lon}&dname={name}&dev=0&t=0",
            iconResName       = "ic_nav_amap",
            iconFallbackChar  = "高",
        ),
        NavAppCandidate(
            displayName = "百度地图",
            appId       = "baidumap",
            brandColor  = 0xFF2932E1,
            detectLink  = "baidumap://",
            androidPackage = "com.baidu.BaiduMap",
            uriTemplate = "baidumap://map/direction?coord_type=gcj02" +
                          "&destination=name:{name}|latlng:{lat},{lon}&mode=driving&src=snapwhen",
            iconResName       = "ic_nav_baidumap",
            iconFallbackChar  = "百",
        ),
        NavAppCandidate(
            displayName = "腾讯地图",
            appId       = "qqmap",
            brandColor  = 0xFF0078D4,
            detectLink  = "qqmap://",
            androidPackage = "com.tencent.map",
            uriTemplate = "qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=0,0" +
                          "&to={name}&tocoord={lat},{lon}&referer=snapwhen",
            iconResName       = "ic_nav_qqmap",
            iconFallbackChar  = "腾",
        ),
    )

    /**
     * Exact, case-sensitive match; an unknown or blank id, such as a stale stored value, yields
     * null, while "qqmap" yields the third entry.
     */
    fun find(appId: String): NavAppCandidate? =
        CANDIDATES.firstOrNull { it.appId == appId }
}
