/*
 * Holds the route names as string constants without any path prefix, which is the form
 * AppNav.toName produces from a URL such as "pages/SpotDetail". ALL lists every constant except
 * MAIN, and ADMIN repeats the ten admin routes that ALL also contains. titleOf turns a route name
 * into its Chinese title through one when branch per constant, MAIN included, and returns any
 * other string unchanged. Adding a route therefore means adding a constant, an entry in ALL (and
 * in ADMIN for admin pages), and a titleOf branch.
 */
package com.jaltara.snapwhen.ui.nav

/**
 * 路由名常量（无 "pages/" 前缀）及其中文标题。
 */
object Routes {
    const val LOGIN = "Login"
    const val REGISTER = "Register"
    /**
     * The string value is what gets matched, not the constant name, so renaming a constant is
     * harmless while changing its value changes the route.
     */
    const val FORGOT_PASSWORD = "ForgotPassword"

    /**
     * MAIN is left out of ALL; AppNav.push and replace compare the raw URL with this value and
     * with "pages/Index", and both send the caller to AppNav.home instead of a plain navigate.
     */
    const val MAIN = "Main"

    const val PREDICTION_LIST = "PredictionList"
    const val PREDICTION_DETAIL = "PredictionDetail"
    const val LOW_SCORE_DETAIL = "LowScoreDetail"
    const val DETAIL_METRICS = "DetailMetrics"
    const val SHOOTING_STATS = "ShootingStats"
    const val SHOT_LOCATIONS = "ShotLocations"
    const val SPOT_DETAIL = "SpotDetail"

    const val MY_SPOT_LIST = "MySpotList"
    const val SPOT_COMPLAINT = "SpotComplaint"
    const val LOCATION_PICKER = "LocationPicker"
    const val LOCATION_MAP = "LocationMap"
    const val MY_COMPLAINT_LIST = "MyComplaintList"
    const val COMPLAINT_DETAIL = "ComplaintDetail"
    const val APPEAL_SUBMIT = "AppealSubmit"
    const val MY_APPEAL_LIST = "MyAppealList"
    const val APPEAL_DETAIL = "AppealDetail"

    const val PROFILE_EDIT = "ProfileEdit"
    const val SETTINGS = "Settings"
    const val PRIVACY = "Privacy"
    const val TERMS = "Terms"
    const val ABOUT = "About"
    const val MY_PHOTOS = "MyPhotos"
    const val CHANGE_PASSWORD = "ChangePassword"
    const val CHANGE_PHONE = "ChangePhone"
    const val ACCOUNT_CANCEL = "AccountCancel"

    const val MESSAGE_CENTER = "MessageCenter"
    const val MESSAGE_DETAIL = "MessageDetail"
    const val FEEDBACK = "Feedback"
    const val FEEDBACK_LIST = "FeedbackList"
    const val FEEDBACK_DETAIL = "FeedbackDetail"
    const val ACADEMY_CATEGORY = "AcademyCategory"
    const val LESSON_DETAIL = "LessonDetail"
    const val AI_GUIDE = "AiGuide"
    const val MOON_SCIENCE = "MoonScience"
    const val LIGHT_ARCHIVE = "LightArchive"
    const val ARCHIVE_DETAIL = "ArchiveDetail"

    // Admin
    const val ADMIN_CONSOLE = "AdminConsole"
    /**
     * Admin routes are listed twice, in ALL and in ADMIN, so a new admin page must be added to
     * both lists as well as to titleOf.
     */
    const val ADMIN_DASHBOARD = "AdminDashboard"
    const val ADMIN_USERS = "AdminUsers"
    const val ADMIN_PHOTOS = "AdminPhotos"
    const val ADMIN_FEEDBACK = "AdminFeedback"
    const val ADMIN_PREDICTIONS = "AdminPredictions"
    const val ADMIN_PHOTO_REVIEW = "AdminPhotoReview"
    const val ADMIN_NOTICE = "AdminNotice"
    const val ADMIN_NOTICE_PUBLISH = "AdminNoticePublish"
    const val ADMIN_LOGS = "AdminLogs"

    /**
     * These three are declared after the admin block but sit with the spot and location routes in
     * ALL, whose order follows feature groups rather than declaration order.
     */
    const val SPOT_SHARE_EDIT = "SpotShareEdit"
    const val FAVORITE_LOCATION = "FavoriteLocation"
    const val FAVORITE_LOCATION_EDIT = "FavoriteLocationEdit"

    // 推送通知测试
    const val NOTIFICATION_TEST = "NotificationTest"

    /** 全部业务路由（不含 Main）。 */
    val ALL: List<String> = listOf(
        LOGIN, REGISTER, FORGOT_PASSWORD, CHANGE_PASSWORD, CHANGE_PHONE, ACCOUNT_CANCEL,
        PREDICTION_LIST, PREDICTION_DETAIL, LOW_SCORE_DETAIL, DETAIL_METRICS, SHOOTING_STATS, SHOT_LOCATIONS, SPOT_DETAIL,
        SPOT_SHARE_EDIT, SPOT_COMPLAINT, LOCATION_PICKER, LOCATION_MAP, MY_SPOT_LIST,
        FAVORITE_LOCATION, FAVORITE_LOCATION_EDIT,
        PROFILE_EDIT, MY_PHOTOS, ABOUT, PRIVACY, TERMS, SETTINGS,
        FEEDBACK, FEEDBACK_LIST, FEEDBACK_DETAIL,
        MY_COMPLAINT_LIST, COMPLAINT_DETAIL, APPEAL_SUBMIT, MY_APPEAL_LIST, APPEAL_DETAIL,
        MESSAGE_CENTER, MESSAGE_DETAIL,
        ACADEMY_CATEGORY, LESSON_DETAIL, AI_GUIDE, MOON_SCIENCE, LIGHT_ARCHIVE, ARCHIVE_DETAIL,
        ADMIN_CONSOLE, ADMIN_DASHBOARD, ADMIN_USERS, ADMIN_PHOTOS,
        ADMIN_FEEDBACK, ADMIN_PREDICTIONS, ADMIN_PHOTO_REVIEW, ADMIN_NOTICE, ADMIN_NOTICE_PUBLISH, ADMIN_LOGS,
        NOTIFICATION_TEST,
    )

    /** 管理后台路由。 */
    val ADMIN: List<String> = listOf(
        ADMIN_CONSOLE, ADMIN_DASHBOARD, ADMIN_USERS, ADMIN_PHOTOS,
        ADMIN_FEEDBACK, ADMIN_PREDICTIONS, ADMIN_PHOTO_REVIEW, ADMIN_NOTICE,
        ADMIN_NOTICE_PUBLISH, ADMIN_LOGS,
    )

    /**
     * 路由名 → 中文标题；未知路由原样返回。
     */
    fun titleOf(route: String): String = when (route) {
        // Branches compare the route with each constant's value, and every route in ALL has a
        // branch here, so none of them falls through to else.
        LOGIN -> "登录"
        REGISTER -> "注册"
        FORGOT_PASSWORD -> "忘记密码"
        CHANGE_PASSWORD -> "修改密码"
        CHANGE_PHONE -> "更换手机号"
        ACCOUNT_CANCEL -> "注销账号"
        // MAIN has a title here although it is absent from ALL.
        MAIN -> "首页"
        PREDICTION_LIST -> "预测记录"
        PREDICTION_DETAIL -> "预测详情"
        LOW_SCORE_DETAIL -> "低分挽留"
        DETAIL_METRICS -> "详细指标"
        SHOOTING_STATS -> "光影统计"
        SHOT_LOCATIONS -> "常拍机位"
        SPOT_DETAIL -> "机位详情"
        SPOT_SHARE_EDIT -> "分享机位"
        SPOT_COMPLAINT -> "举报机位"
        LOCATION_PICKER -> "选择地点"
        LOCATION_MAP -> "地点地图"
        MY_SPOT_LIST -> "我的机位"
        FAVORITE_LOCATION -> "常用预测地点"
        FAVORITE_LOCATION_EDIT -> "编辑常用地点"
        PROFILE_EDIT -> "编辑资料"
        MY_PHOTOS -> "我的照片"
        ABOUT -> "关于"
        PRIVACY -> "隐私政策"
        TERMS -> "用户协议"
        SETTINGS -> "设置"
        FEEDBACK -> "意见反馈"
        FEEDBACK_LIST -> "反馈记录"
        FEEDBACK_DETAIL -> "反馈详情"
        MY_COMPLAINT_LIST -> "我的投诉"
        COMPLAINT_DETAIL -> "投诉详情"
        APPEAL_SUBMIT -> "提交申诉"
        MY_APPEAL_LIST -> "我的申诉"
        APPEAL_DETAIL -> "申诉详情"
        MESSAGE_CENTER -> "消息中心"
        MESSAGE_DETAIL -> "消息详情"
        ACADEMY_CATEGORY -> "摄影课堂"
        LESSON_DETAIL -> "课程详情"
        AI_GUIDE -> "AI 助手"
        MOON_SCIENCE -> "月亮科普"
        LIGHT_ARCHIVE -> "追光档案"
        ARCHIVE_DETAIL -> "档案详情"
        ADMIN_CONSOLE -> "管理后台"
        ADMIN_DASHBOARD -> "管理概览"
        ADMIN_USERS -> "用户管理"
        ADMIN_PHOTOS -> "照片管理"
        ADMIN_FEEDBACK -> "反馈管理"
        ADMIN_PREDICTIONS -> "预测管理"
        ADMIN_PHOTO_REVIEW -> "照片审核"
        ADMIN_NOTICE -> "通知管理"
        ADMIN_NOTICE_PUBLISH -> "发布通知"
        ADMIN_LOGS -> "操作日志"
        // Anything unmatched comes back as is, so titleOf("pages/Login") returns "pages/Login";
        // strip the prefix with AppNav.toName first to get "登录".
        NOTIFICATION_TEST -> "通知测试"
        else -> route
    }
}
