package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.domain.util.buildSunsetPositionTip
import com.jaltara.snapwhen.domain.util.countdownLabel
import com.jaltara.snapwhen.domain.util.isDateToday
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.domain.util.resolveSunsetArriveBy
import com.jaltara.snapwhen.domain.util.sunsetDayLabel
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.component.ScoreRing
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.ScoreLevel
import java.util.Date
import kotlin.math.roundToInt

/**
 * 结果决策卡片
 * 分数环 + 等级标签、日落时间 + 倒计时、建议到达时间、落日位置提示、概率与成功率
 */
@Composable
private fun DecisionCard(
    evaluateResult: SunsetEvaluateResult?,
    selectedDateObj: Date,
) {
    val colors = AppTheme.colors
    val dark = AppTheme.isDark

    // A null result becomes score 0, so the ring, colour, level and emoji all show the lowest
    // tier. Halves round up (69.5 becomes 70); a NaN score makes roundToInt throw.
    val score = (evaluateResult?.score ?: 0.0).roundToInt()
    val levelColor = ScoreLevel.color(score, dark)
    val shape = RoundedCornerShape(AppDimensions.radiusLg)

    // Modifier order matters. The outer padding keeps the shadow inside the card's margins. The
    // shadow comes before clip so it is drawn outside the clipped area. The gradient comes after
    // clip so it follows the rounded shape. The 14dp inner padding comes last so it only insets
    // the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingLg,
                top = AppDimensions.spacingSm,
                end = AppDimensions.spacingLg,
                bottom = 0.dp,
            )
            .shadow(
                elevation = 6.dp,
                shape = shape,
                spotColor = ComponentShadows.cardSoft,
                ambientColor = ComponentShadows.cardSoft,
            )
            .clip(shape)
            .angledGradientBackground(
                135f,
                listOf(
                    colors.card to 0f,
                    colors.tipCardBgEnd to 1f,
                ),
                shape,
            )
            .padding(14.dp),
    ) {
        // 主体（左右并排）
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 圆：96 × 96，环本身 8dp 粗
            Box(
                modifier = Modifier.size(96.dp),
                contentAlignment = Alignment.Center,
            ) {
                // 环背后的浅色背景
                Box(
                    modifier = Modifier
                        .size(96.dp)
                        .background(levelColor.copy(alpha = 0.12f), CircleShape),
                )
                // This uses the same 96dp as the tinted circle behind it, so the 12%-alpha
                // background sits exactly under the ring.
                ScoreRing(
                    score = score,
                    size = 96.dp,
                    trackWidth = 8.dp,
                    showHalo = true,
                )
            }

            // 文字堆：垂直排列
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingLg),
                horizontalAlignment = Alignment.Start,
            ) {
                // 行 1：等级标签（带 emoji）
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The 56 cutoff is written here, not taken from ScoreLevel, so changing the
                    // level bands does not move it. 56 shows the check mark and 55 shows the
                    // warning.
                    Text(
                        text = if (score >= 56) "✅" else "⚠️",
                        fontSize = AppDimensions.iconSm.value.sp,
                    )
                    Text(
                        text = ScoreLevel.level(score),
                        modifier = Modifier.padding(start = AppDimensions.spacingXs),
                        color = levelColor,
                        fontSize = AppDimensions.fontSm,
                        fontWeight = FontWeight.Bold,
                    )
                }

                // 行 2：日落时间 + 今/明日 + 倒计时
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // A null or empty sunsetTime shows "--:--" so this row keeps its height and
                    // baseline.
                    Text(
                        text = evaluateResult?.sunsetTime?.takeIf { it.isNotEmpty() } ?: "--:--",
                        color = colors.textOrange,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = sunsetDayLabel(selectedDateObj),
                        modifier = Modifier.padding(start = AppDimensions.spacingXs),
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontXs,
                    )
                    // This gets the raw sunsetTime, which may be null or empty, plus whether the
                    // selected date is today. weight(1f) takes the leftover width so the text
                    // aligns to the end.
                    Text(
                        text = countdownLabel(
                            evaluateResult?.sunsetTime,
                            isDateToday(selectedDateObj),
                        ),
                        modifier = Modifier.weight(1f),
                        color = colors.textTertiary,
                        fontSize = AppDimensions.fontXs,
                        textAlign = TextAlign.End,
                    )
                }

                // 行 3：摄影建议（建议到达时间）
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "⏰ 建议 ",
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontXs,
                    )
                    // The arrive-by time comes from the whole result, which may be null.
                    Text(
                        text = "${resolveSunsetArriveBy(evaluateResult)} 前到达",
                        color = colors.textPrimary,
                        fontSize = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }

        // 落日位置提示（单行灰底）
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm)
                .background(
                    colors.backgroundSecondary,
                    RoundedCornerShape(AppDimensions.radiusMd),
                )
                .padding(horizontal = AppDimensions.spacingSm, vertical = 6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text(text = "📍", fontSize = AppDimensions.fontXs)
            // weight(1f) keeps the tip within the space beside the pin. Long text wraps to at most
            // two lines, then ends with an ellipsis.
            Text(
                text = buildSunsetPositionTip(evaluateResult),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingXs),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontXs,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }

        // 概率 + 成功率并排（两个等大卡片）
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingMd),
            verticalAlignment = Alignment.Top,
        ) {
            // Both cells use weight(1f), so they always split the row's width equally.
            ProbabilityCell(
                overall = probabilityPercent(evaluateResult?.sunsetProbability?.overall),
                modifier = Modifier.weight(1f),
            )
            SuccessCell(
                evaluateResult = evaluateResult,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
