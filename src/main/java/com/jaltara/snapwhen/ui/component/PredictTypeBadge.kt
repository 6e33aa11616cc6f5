/*
 * Renders a small marker showing whether a prediction is for sunrise or sunset. In compact form it
 * is a bare emoji; otherwise it is an emoji-plus-label pill with a tinted background and rounded
 * corners. The one public composable takes its colours from ComponentScrim and its sizes from
 * AppDimensions. A private preview shows all four combinations inside the app theme.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * 预测日出/日落类型的标记徽章。
 *
 * [compact] = true 时只显示单个 emoji；否则显示 emoji + 文字的标签，带背景色和圆角。
 *
 * 颜色取自 [ComponentScrim]，尺寸 / 圆角 / 间距取自 [AppDimensions]。
 *
 * @param marginLeft 徽章左侧外边距
 * @param marginRight 徽章右侧外边距
 */
@Composable
fun PredictTypeBadge(
    modifier: Modifier = Modifier,
    predictType: String = "sunset",
    marginLeft: Dp = 0.dp,
    marginRight: Dp = 0.dp,
    /** 徽章上侧外边距。 */
    marginTop: Dp = 0.dp,
    compact: Boolean = false,
) {
    // Only the exact string "sunrise" gives the sunrise look; any other value, including unknown
    // or differently cased text, falls through to sunset.
    val isSunrise = predictType == "sunrise"
    // 外边距加在背景之外，背景只包住内边距和文字
    when {
        // Compact mode uses the larger base font and draws no background, so the caller's modifier
        // gets only the margins.
        compact -> Text(
            text = if (isSunrise) "🌅" else "🌇",
            modifier = modifier
                .padding(start = marginLeft, top = marginTop, end = marginRight),
            fontSize = AppDimensions.fontBase,
        )

        else -> Text(
            text = if (isSunrise) "🌅 日出" else "🌇 日落",
            fontSize = AppDimensions.fontXs,
            fontWeight = FontWeight.Medium,
            color = if (isSunrise) ComponentScrim.sunriseBadgeInk else ComponentScrim.sunsetBadgeInk,
            modifier = modifier
                .padding(start = marginLeft, top = marginTop, end = marginRight)
                .background(
                    if (isSunrise) ComponentScrim.sunriseBadgeBg
                    else ComponentScrim.sunsetBadgeBg,
                    RoundedCornerShape(AppDimensions.radiusSm),
                )
                .padding(horizontal = AppDimensions.spacingSm, vertical = 2.dp),
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF1A1A1A)
@Composable
private fun PredictTypeBadgePreview() {
    // The preview wraps the badges in SnapwhenTheme so they render under the app theme; the Column
    // stacks compact sunrise, compact sunset, then the two full labels.
    SnapwhenTheme {
        Column {
            PredictTypeBadge(predictType = "sunrise", compact = true)
            PredictTypeBadge(predictType = "sunset", compact = true)
            PredictTypeBadge(predictType = "sunrise")
            PredictTypeBadge(predictType = "sunset")
        }
    }
}
