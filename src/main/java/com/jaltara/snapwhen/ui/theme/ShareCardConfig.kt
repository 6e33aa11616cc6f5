/*
 * Builds the share card's brand block for a scene key by combining the global ENABLED flag, the
 * user's QR permission and the per-scene switch in scenes, and picks the caller's slogan or a
 * per-scene default. Unknown scene keys fall back to the RESULT entry in both maps, so RESULT must
 * stay in scenes and SCENE_SLOGAN or getValue throws. Titles, loading texts and the sunrise slogan
 * are plain constants read elsewhere.
 */
package com.jaltara.snapwhen.ui.theme

/**
 * 分享卡配置：
 * - ENABLED：总开关
 * - scenes：按场景开关，新增场景需扩展此表和 ShareScene
 * - defaultSceneSlogan：按场景默认 slogan；调用方未传入时降级使用
 */
object ShareCardConfig {
    /** 总开关：true 即显示分享卡品牌块（品牌与可选扫码） */
    const val ENABLED = true

    /** 二维码落地页/下载页地址 */
    const val QR_TARGET_URL = "https://download.example/dl?from=share_card"

    /** 二维码下方说明 */
    const val DEFAULT_CAPTION = "扫码下载 SnapWhen，预见你的黄金时刻"

    /** 按场景开关 */
    val scenes = mapOf(
        ShareScene.RESULT to ShareSceneSwitch(showQrCode = true, showQrCaption = true),
        ShareScene.LOW_SCORE to ShareSceneSwitch(showQrCode = true, showQrCaption = true),
        ShareScene.ARCHIVE to ShareSceneSwitch(showQrCode = true, showQrCaption = true),
        ShareScene.STATS to ShareSceneSwitch(showQrCode = true, showQrCaption = true),
    )

    /**
     * All four scenes currently share one slogan; the RESULT entry doubles as the fallback for
     * unlisted keys.
     */
    private val SCENE_SLOGAN = mapOf(
        ShareScene.RESULT to "让每一次日落，都不被辜负",
        ShareScene.LOW_SCORE to "让每一次日落，都不被辜负",
        ShareScene.ARCHIVE to "让每一次日落，都不被辜负",
        ShareScene.STATS to "让每一次日落，都不被辜负",
    )

    fun defaultSceneSlogan(scene: String): String =
        SCENE_SLOGAN[scene] ?: SCENE_SLOGAN.getValue(ShareScene.RESULT)

    /**
     * 解析品牌/扫码块配置。
     * - userShareQrEnabled：用户设置是否允许展示扫码；false 时不渲染扫码
     * - ENABLED：全局开关
     * - slogan：调用方传入则用传入值，否则使用 [defaultSceneSlogan]
     */
    fun brandBlock(
        scene: String,
        userShareQrEnabled: Boolean,
        slogan: String? = null,
    ): ShareBrandBlock {
        // Null and empty slogans both fall through to the scene default, while a string of only
        // spaces is kept as given.
        val resolvedSlogan = slogan?.takeIf { it.isNotEmpty() } ?: defaultSceneSlogan(scene)
        val sceneSwitch = scenes[scene] ?: scenes.getValue(ShareScene.RESULT)
        // QR and caption are gated separately: with ENABLED and user permission true, a switch of
        // showQrCode=false, showQrCaption=true yields a caption without a QR.
        val showQr = ENABLED && userShareQrEnabled && sceneSwitch.showQrCode
        val showCaption = ENABLED && userShareQrEnabled && sceneSwitch.showQrCaption
        // Hidden fields become empty strings rather than null, so qrUrl is empty whenever showQr
        // is false.
        return ShareBrandBlock(
            showQr = showQr,
            qrUrl = if (showQr) QR_TARGET_URL else "",
            qrCaption = if (showCaption) DEFAULT_CAPTION else "",
            slogan = resolvedSlogan,
        )
    }

    /** 按场景分享标题 */
    const val TITLE_SUNSET = "Snapwhen 日落预测分享"
    const val TITLE_SUNRISE = "Snapwhen 日出预测分享"
    const val TITLE_ARCHIVE = "Snapwhen 追光档案分享"
    const val TITLE_STATS = "Snapwhen 光影统计分享"

    /** Loading 遮罩文案 */
    const val LOADING_TEXT_SUNSET = "正在生成你的日落分享图..."
    const val LOADING_TEXT_SUNRISE = "正在生成你的日出分享图..."
    const val LOADING_TEXT_ARCHIVE = "正在生成你的追光档案..."
    const val LOADING_TEXT_STATS = "正在生成你的拍摄报告..."

    /** 日出版 slogan */
    const val SLOGAN_SUNRISE = "让每一次日出，都值得早起"
}
