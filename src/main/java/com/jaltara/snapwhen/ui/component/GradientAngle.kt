package com.jaltara.snapwhen.ui.component

/**
 * 渐变角度常量。
 *
 * 角度语义（度）：
 * - 0° 向上（top）/ 90° 向右（right）/ 180° 向下（bottom）/ 270° 向左（left）
 * - 中间斜角：45° RightTop / 135° RightBottom / 225° LeftBottom / 315° LeftTop
 *
 * 用例：
 * ```kotlin
 * .angledGradientBackground(
 *     angleDeg = GradientAngle.RightBottom,
 *     stops = listOf(c1 to 0f, c2 to 0.5f, c3 to 1f),
 *     shape = RoundedCornerShape(14.dp),
 * )
 * ```
 */
object GradientAngle {
    /**
     * Degrees clockwise from up, matching linearGradientBrush: 90 gives (1, 0) and 180 gives (0,
     * 1). Any value works, since sin and cos repeat every 360°.
     */
    const val Top = 0f
    const val RightTop = 45f
    const val Right = 90f
    const val RightBottom = 135f
    const val Bottom = 180f
    const val LeftBottom = 225f
    const val Left = 270f
    const val LeftTop = 315f
}
