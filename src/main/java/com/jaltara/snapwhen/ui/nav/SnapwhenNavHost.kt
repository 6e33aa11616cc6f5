/*
 * Builds the app's Compose navigation graph and turns each route name into the screen it shows.
 * SnapwhenNavHost creates one NavController and hands it to AppNav while it stays in composition.
 * It registers "Main" plus one destination for each entry in Routes.ALL, and each of these takes a
 * single optional string argument named "args". RouteHost draws every such destination: it sends
 * routes in Routes.ADMIN to a placeholder, then reads parameters through AppArgs and converts them
 * to the types each page expects. A missing or unparsable value falls back to an empty string,
 * zero or a fixed default, and routes with no page of their own get a placeholder labelled by
 * stageOf.
 */
package com.jaltara.snapwhen.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.page.MainShell
import com.jaltara.snapwhen.ui.page.PlaceholderPage
import com.jaltara.snapwhen.ui.page.academy.AcademyCategoryPage
import com.jaltara.snapwhen.ui.page.academy.AiGuidePage
import com.jaltara.snapwhen.ui.page.academy.LessonDetailPage
import com.jaltara.snapwhen.ui.page.appeal.AppealDetailPage
import com.jaltara.snapwhen.ui.page.appeal.AppealSubmitPage
import com.jaltara.snapwhen.ui.page.appeal.MyAppealListPage
import com.jaltara.snapwhen.ui.page.archive.ArchiveDetailPage
import com.jaltara.snapwhen.ui.page.archive.LightArchivePage
import com.jaltara.snapwhen.ui.page.auth.AccountCancelScreen
import com.jaltara.snapwhen.ui.page.auth.ChangePasswordScreen
import com.jaltara.snapwhen.ui.page.auth.ChangePhoneScreen
import com.jaltara.snapwhen.ui.page.auth.ForgotPasswordScreen
import com.jaltara.snapwhen.ui.page.auth.LoginScreen
import com.jaltara.snapwhen.ui.page.auth.RegisterScreen
import com.jaltara.snapwhen.ui.page.complaint.ComplaintDetailPage
import com.jaltara.snapwhen.ui.page.complaint.MyComplaintListPage
import com.jaltara.snapwhen.ui.page.favorite.FavoriteLocationEditPage
import com.jaltara.snapwhen.ui.page.favorite.FavoriteLocationPage
import com.jaltara.snapwhen.ui.page.feedback.FeedbackDetailPage
import com.jaltara.snapwhen.ui.page.feedback.FeedbackListPage
import com.jaltara.snapwhen.ui.page.feedback.FeedbackPage
import com.jaltara.snapwhen.ui.page.legal.PrivacyPolicyPage
import com.jaltara.snapwhen.ui.page.legal.TermsOfServicePage
import com.jaltara.snapwhen.ui.page.message.MessageCenterPage
import com.jaltara.snapwhen.ui.page.message.MessageDetailPage
import com.jaltara.snapwhen.ui.page.moon.MoonSciencePage
import com.jaltara.snapwhen.ui.page.prediction.DetailMetricsPage
import com.jaltara.snapwhen.ui.page.prediction.LowScoreDetailPage
import com.jaltara.snapwhen.ui.page.prediction.PredictionDetailPage
import com.jaltara.snapwhen.ui.page.prediction.PredictionListPage
import com.jaltara.snapwhen.ui.page.prediction.ShootingStatsPage
import com.jaltara.snapwhen.ui.page.prediction.ShotLocationsPage
import com.jaltara.snapwhen.ui.page.profile.AboutPage
import com.jaltara.snapwhen.ui.page.profile.MyPhotosPage
import com.jaltara.snapwhen.ui.page.profile.ProfileEditPage
import com.jaltara.snapwhen.ui.page.profile.SettingsPage
import com.jaltara.snapwhen.ui.page.spot.LocationMapPage
import com.jaltara.snapwhen.ui.page.spot.LocationPickerPage
import com.jaltara.snapwhen.ui.page.spot.MySpotListPage
import com.jaltara.snapwhen.ui.page.spot.SpotComplaintPage
import com.jaltara.snapwhen.ui.page.spot.SpotDetailPage
import com.jaltara.snapwhen.ui.page.spot.SpotShareEditPage
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * The controller created here is registered with AppNav only while this composable is in
 * composition, so the registration ends when it leaves.
 */
@Composable
fun SnapwhenNavHost() {
    // rememberNavController returns the same controller across recompositions, so the keyed
    // DisposableEffect below runs once rather than on every recomposition.
    val navController = rememberNavController()
    // 把 navController 交给全局导航器，离开组合时解绑
    DisposableEffect(navController) {
        // The effect is keyed on navController, so if a different controller instance ever
        // appears, the old effect's onDispose detaches first and only then is the new one
        // attached.
        AppNav.attach(navController)
        onDispose { AppNav.detach() }
    }

    // "Main" is declared separately from the Routes.ALL loop and is the start destination, so it
    // is the first screen shown and is rendered by MainShell rather than by RouteHost.
    NavHost(
        navController = navController,
        startDestination = "Main",
    ) {
        // 主框架
        composable("Main") { MainShell() }

        // 其余路由统一交给 RouteHost，参数通过可空的 "args" 传递
        Routes.ALL.forEach { route ->
            composable(
                route = AppNav.patternOf(route),
                arguments = listOf(
                    navArgument("args") {
                        // The argument is nullable with a null default, so a destination can be
                        // opened without any args value, and RouteHost then relies on its per-key
                        // fallbacks.
                        type = NavType.StringType
                        nullable = true
                        defaultValue = null
                    }
                ),
            ) { backStackEntry ->
                RouteHost(route, backStackEntry)
            }
        }
    }
}

/** DetailMetrics 路由参数解析用的宽松 JSON */
private val metricsResultJson = Json { ignoreUnknownKeys = true; isLenient = true }

/** 路由 → 独立页面 / 占位的映射 */
@Composable
private fun RouteHost(route: String, entry: NavBackStackEntry) {
    // ADMIN 范畴（建议不移植）
    if (route in Routes.ADMIN) {
        // The admin check runs before arguments are parsed and before the when below, so an admin
        // route shows this placeholder even if the when also names it.
        PlaceholderPage(
            route = route,
            stage = "阶段 8 · 建议不移植（方案 §6.10）",
            note = "管理后台在 PC 网页体验更好；如需移动端能力，可改 WebView 承载（方案 B）"
        )
        // Returning here keeps an admin route from also falling into the when and rendering a
        // second page.
        return
    }
    // 解析路由参数
    val args = AppArgs.of(entry)
    when (route) {
        // 认证流程
        "Login" -> LoginScreen()
        "Register" -> RegisterScreen()
        "ForgotPassword" -> ForgotPasswordScreen()
        "ChangePassword" -> ChangePasswordScreen()
        "ChangePhone" -> ChangePhoneScreen()
        "AccountCancel" -> AccountCancelScreen()

        // 反馈与申诉
        "Feedback" -> FeedbackPage(args["feedbackId"] ?: "")
        "FeedbackDetail" -> FeedbackDetailPage(args["feedbackId"] ?: "")
        "FeedbackList" -> FeedbackListPage()
        "MyAppealList" -> MyAppealListPage()
        "AppealDetail" -> AppealDetailPage(args["appealId"] ?: "")
        "AppealSubmit" -> AppealSubmitPage(args["complaintId"] ?: "")
        "ComplaintDetail" -> ComplaintDetailPage(args["complaintId"] ?: "")
        "MyComplaintList" -> MyComplaintListPage()
        "SpotComplaint" -> SpotComplaintPage(
            spotId = args["spotId"]?.toLongOrNull() ?: 0L,
            spotTitle = args["title"] ?: "",
        )

        // 消息中心
        "MessageCenter" -> MessageCenterPage()
        "MessageDetail" -> MessageDetailPage(args["noticeId"] ?: "")

        // 知识库 + AI 助手
        "AiGuide" -> AiGuidePage()
        "AcademyCategory" -> AcademyCategoryPage(args["categoryId"] ?: "")
        "LessonDetail" -> LessonDetailPage(
            categoryId = args["categoryId"] ?: "",
            lessonId = args["lessonId"] ?: "",
        )

        // 月相科普
        "MoonScience" -> MoonSciencePage()

        // 工具与个人
        "FavoriteLocation" -> FavoriteLocationPage()
        "FavoriteLocationEdit" -> FavoriteLocationEditPage(args["id"] ?: "")
        "ProfileEdit" -> ProfileEditPage()
        "Settings" -> SettingsPage()
        "About" -> AboutPage()

        // 预测与记录
        "PredictionDetail" -> PredictionDetailPage(args)
        "DetailMetrics" -> {
            // 先按模式决定解析哪种结果，解析失败时传 null
            val predictMode = args["predictMode"] ?: "sunset"
            // A missing evaluateResult becomes an empty string, and both branches below treat that
            // as having no result to decode.
            val resultJson = args["evaluateResult"] ?: ""
            // Any predictMode other than exactly "sunrise" decodes as a sunset result, including
            // the "sunset" default and values such as "Sunrise" or "dawn". So at most one of the
            // two results below is non-null.
            val sunsetResult: SunsetEvaluateResult? =
                if (predictMode != "sunrise" && resultJson.isNotEmpty()) {
                    // runCatching turns malformed JSON or a shape mismatch into null instead of an
                    // exception. metricsResultJson also skips unknown keys and accepts lenient
                    // syntax, so extra fields in the payload do not make decoding fail.
                    runCatching { metricsResultJson.decodeFromString<SunsetEvaluateResult>(resultJson) }.getOrNull()
                } else null
            val sunriseResult: SunriseEvaluateResult? =
                if (predictMode == "sunrise" && resultJson.isNotEmpty()) {
                    // This decode is reached only for mode "sunrise" with a non-empty string, and
                    // a failure here also yields null.
                    runCatching { metricsResultJson.decodeFromString<SunriseEvaluateResult>(resultJson) }.getOrNull()
                } else null
            // The page always receives the mode with both results. For example, mode "sunrise"
            // with unreadable JSON gives null for both results, and no evaluateResult at all gives
            // null for both as well.
            DetailMetricsPage(
                predictMode = predictMode,
                sunsetResult = sunsetResult,
                sunriseResult = sunriseResult,
                selectedDate = args["selectedDate"] ?: "",
            )
        }
        "LowScoreDetail" -> LowScoreDetailPage(
            recordId = args["recordId"] ?: "",
            address = args["address"] ?: "",
        )
        "PredictionList" -> PredictionListPage()
        "LightArchive" -> LightArchivePage()
        "ArchiveDetail" -> ArchiveDetailPage(args["recordId"] ?: "")
        "ShootingStats" -> ShootingStatsPage()
        "MyPhotos" -> MyPhotosPage()
        "ShotLocations" -> ShotLocationsPage()
        "LocationMap" -> LocationMapPage(
            lat = args["lat"]?.toDoubleOrNull() ?: 0.0,
            lon = args["lon"]?.toDoubleOrNull() ?: 0.0,
            myLat = args["myLat"]?.toDoubleOrNull() ?: 0.0,
            myLon = args["myLon"]?.toDoubleOrNull() ?: 0.0,
            predictMode = args["predictMode"] ?: "sunset",
            address = args["address"] ?: "",
            selectedDate = args["selectedDate"] ?: "",
            recordId = args["recordId"] ?: "",
        )
        "LocationPicker" -> LocationPickerPage(
            initLat = args["lat"]?.toDoubleOrNull() ?: 0.0,
            initLng = args["lng"]?.toDoubleOrNull() ?: 0.0,
        )

        // 拍摄点
        "SpotDetail" -> SpotDetailPage(args["spotId"]?.toLongOrNull() ?: 0L)
        "SpotShareEdit" -> SpotShareEditPage(
            isEdit = args["isEdit"] == "true",
            spotId = args["spotId"]?.toLongOrNull() ?: 0L,
        )
        "MySpotList" -> MySpotListPage()

        // 法律文档
        "Privacy" -> PrivacyPolicyPage()
        "Terms" -> TermsOfServicePage()

        else -> {
            // 路由 → 阶段映射
            val (stage, remark) = stageOf(route)
            // Only routes with no page in the when above reach this branch. stageOf supplies a
            // stage label and an optional note, and any route it does not list gets "待排期" with a
            // null note.
            PlaceholderPage(route, stage, remark)
        }
    }
}

/**
 * 未映射到独立页面的路由所属阶段与提示。
 */
private fun stageOf(route: String): Pair<String, String?> = when (route) {
    "FeedbackDetail", "MyAppealList", "AppealDetail",
    "FeedbackList", "ComplaintDetail", "AppealSubmit",
    "Feedback", "MyComplaintList" ->
        "阶段 6 · T6.3" to "含草稿保存与选图（Photo Picker 免权限）"

    "MessageCenter", "MessageDetail" ->
        "阶段 6 · T6.2" to null

    "AcademyCategory", "LessonDetail" ->
        "阶段 6 · T6.4" to "本地知识库 KnowledgeData"

    "MoonScience" ->
        "阶段 6 · T6.5" to "无经纬度时走 moonTimesApprox() 兜底"

    "NotificationTest" ->
        "阶段 7 · T7.1" to "通知三档状态（开/关/被拒）验证入口"

    "PredictionDetail" ->
        "阶段 3 · T3.4" to "最大单体页（源端 5,944 行），决策层永不折叠"
    "Settings" ->
        "阶段 5 · T5.5" to "设置项全部落盘（DataStore），重启保留"
    "FavoriteLocation" ->
        "阶段 5 · T5.4" to "与首页 evaluateFavoriteByMode 联动"
    "FavoriteLocationEdit" ->
        "阶段 5 · T5.4" to "与首页 evaluateFavoriteByMode 联动"
    "DetailMetrics" ->
        "阶段 3 · T3.5" to "日出 4 项 / 日落 3 项 + 雷达图 Canvas"
    "LowScoreDetail" ->
        "阶段 3 · T3.6" to "与高分页共用骨架"

    "AiGuide" ->
        "阶段 6 · T6.4" to "AI 助手会话可续（本地会话缓存）"

    "Register", "AccountCancel",
    "ForgotPassword", "ChangePassword", "ChangePhone",
    "Login" ->
        "阶段 6 · T6.1" to "需先完成 T0.4 加密与 T0.5 Token 存储"

    "ShotLocations" ->
        "阶段 4 · T4.5" to "分组键不得使用脱敏串，否则排名失真"
    "About" ->
        "阶段 5 · T5.5" to "含 T7.10 自建应用内更新"
    "MyPhotos" ->
        "阶段 4 · T4.5" to "照片网格：左上起、每行 3 张、宽度平均分布"
    "ArchiveDetail" ->
        "阶段 4 · T4.3" to "归档可逆（POST /unarchive）"
    "PredictionList" ->
        "阶段 4 · T4.1" to "含 L1 类型分段 + L2 状态下拉 + 3 个筛选 Chip"
    "LightArchive" ->
        "阶段 4 · T4.2" to "列表 0 条禁止整页替换；三态 chip 常驻"
    "ShootingStats" ->
        "阶段 4 · T4.4" to "13 区块 + 分享海报 + 长图（T4.4）"
    "ProfileEdit" ->
        "阶段 5 · T5.5" to null

    else -> "待排期" to null
}
