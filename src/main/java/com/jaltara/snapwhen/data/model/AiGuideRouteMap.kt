/*
 * Resolves route keys to page paths, flags routes that cannot be opened, and gives tab indices for
 * the three tab routes that share one page.
 */
package com.jaltara.snapwhen.data.model

object AiGuideRouteMap {
    private val ROUTE_TABLE = mapOf(
        "home" to "pages/Index",
        "discover" to "pages/Index",
        "profile" to "pages/Index",
        "prediction_list" to "pages/prediction/PredictionList",
        "photo_album" to "pages/profile/MyPhotos",
        "settings" to "pages/profile/Settings",
        "feedback" to "pages/feedback/FeedbackList",
        "detail_metrics" to "pages/prediction/DetailMetrics"
    )

    /**
     * These routes have no entry in ROUTE_TABLE, so getPagePath returns "" for them.
     */
    private val UNAVAILABLE_ROUTES = listOf("calendar", "ai_advice")

    fun getPagePath(route: String): String = ROUTE_TABLE[route] ?: ""

    fun isUnavailable(route: String): Boolean = route in UNAVAILABLE_ROUTES

    /**
     * -1 marks any route that is not a tab.
     */
    fun getTabIndex(route: String): Int = when (route) {
        "home" -> 0
        "discover" -> 1
        "profile" -> 2
        else -> -1
    }
}
