package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.domain.util.getAQIColor
import com.jaltara.snapwhen.domain.util.getAodDesc
import com.jaltara.snapwhen.domain.util.getClarityDesc
import com.jaltara.snapwhen.domain.util.getGlareDesc
import com.jaltara.snapwhen.domain.util.getPM25Desc
import com.jaltara.snapwhen.domain.util.getWindDesc
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Lays out the cloud distribution card and the environment metrics card.
@Composable
private fun EnvironmentPane(
    isSunrise: Boolean,
    sunset: SunsetEvaluateResult?,
    sunrise: SunriseEvaluateResult
) {
    val colors = AppTheme.colors

    // Cloud layers
    Column(modifier = Modifier.metricsCard(colors)) {
        CardTitle("☁️", "云层分布", colors.skyLighter)
        CloudRow(
            label = "高云",
            percent = cloudHigh(isSunrise, sunset, sunrise),
            note = "利于朝霞染色",
            colorStart = ComponentPalette.cloudPurple,
            colorEnd = colors.sky
        )
        CloudRow(
            label = "中云",
            percent = cloudMid(isSunrise, sunset, sunrise),
            note = "辅助色彩层次",
            colorStart = ComponentPalette.cloudGray,
            colorEnd = ComponentPalette.cloudGrayLight
        )
        // The low-cloud note depends on the same low-cloud percent shown in this row and on the
        // sunrise flag, so its wording follows the value.
        CloudRow(
            label = "低云",
            percent = cloudLow(isSunrise, sunset, sunrise),
            note = lowCloudNote(isSunrise, cloudLow(isSunrise, sunset, sunrise)),
            colorStart = colors.danger,
            colorEnd = ComponentPalette.cloudLowRose
        )
    }

    // Environment metrics
    Column(modifier = Modifier.metricsCard(colors)) {
        CardTitle("📊", "环境指标", colors.successBg)

        // Each metric is read once here so the value text, badge and color of a cell come from the
        // same number. Wind is read on both paths but only shown for sunrise.
        val pm25Value = pm25(isSunrise, sunset, sunrise)
        val aodValue = aod(isSunrise, sunset, sunrise)
        val glareValue = glareScore(isSunrise, sunset, sunrise)
        val activityValue = activityScore(isSunrise, sunset, sunrise)
        val windValue = windSpeed(isSunrise, sunset, sunrise)

        // The order of the add calls is the order the cells are passed to MetricGrid.
        val cells = buildList {
            add(EnvCellSpec(
                value = formatNumber(pm25Value),
                label = "PM2.5",
                badge = getPM25Desc(pm25Value),
                valueColor = metricColor(getAQIColor(pm25Value), colors.textPrimary),
                badgeBg = colors.successBg
            ))
            add(EnvCellSpec(
                value = formatNumber(aodValue),
                label = "光学厚度",
                badge = getAodDesc(aodValue),
                valueColor = colors.purple,
                badgeBg = colors.purpleLighter
            ))
            // Sunset shows the clarity cell here and sunrise shows the wind cell below, so both
            // paths give six cells, which fill three full rows of the two-column grid. Adding or
            // dropping a cell on one path leaves that path's last row half empty.
            if (!isSunrise) {
                // A null sunset shows as 0, and the score is capped at 100, so the value and its
                // badge never go above 100.
                val clarityScore = minOf(sunset?.clarityScore ?: 0.0, 100.0)
                add(EnvCellSpec(
                    value = metricNum(clarityScore),
                    label = "天空通透度",
                    badge = getClarityDesc(clarityScore),
                    valueColor = colors.success,
                    badgeBg = colors.successBg
                ))
            }
            add(EnvCellSpec(
                value = metricNum(glareValue),
                label = "刺眼度",
                badge = getGlareDesc(glareValue),
                valueColor = colors.warning,
                badgeBg = colors.warningBg
            ))
            add(EnvCellSpec(
                value = metricNum(activityValue),
                label = "大气活跃度",
                badge = activityBadge(isSunrise, sunset, sunrise),
                valueColor = colors.info,
                badgeBg = colors.infoBg
            ))
            if (isSunrise) {
                add(EnvCellSpec(
                    value = formatNumber(windValue),
                    label = "风速 m/s",
                    badge = getWindDesc(windValue),
                    valueColor = colors.sky,
                    badgeBg = colors.skyLighter
                ))
            }
            // Value and badge both come from successRate, so the percentage and its badge text
            // always describe the same number.
            add(EnvCellSpec(
                value = "${successRate(isSunrise, sunset, sunrise)}%",
                label = "拍摄成功率",
                badge = successBadge(successRate(isSunrise, sunset, sunrise)),
                valueColor = colors.success,
                badgeBg = colors.successBg
            ))
        }

        Box(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm), contentAlignment = Alignment.TopStart) {
            MetricGrid(columns = 2, cells = cells) { cell ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(cell.badgeBg, RoundedCornerShape(10.dp))
                        .padding(horizontal = AppDimensions.spacingSm, vertical = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        text = cell.value,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        color = cell.valueColor
                    )
                    Text(text = cell.label, fontSize = 11.sp, color = AppTheme.colors.textSecondary)
                    Box(
                        modifier = Modifier
                            .background(cell.badgeBg, RoundedCornerShape(4.dp))
                            .padding(horizontal = AppDimensions.spacingSm, vertical = 4.dp)
                    ) {
                        // The badge text uses the cell's value color, so the badge matches the
                        // number above it.
                        Text(text = cell.badge, fontSize = 10.sp, color = cell.valueColor)
                    }
                }
            }
        }
    }
}
