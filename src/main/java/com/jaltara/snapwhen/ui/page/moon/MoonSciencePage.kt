package com.jaltara.snapwhen.ui.page.moon

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.formatIllumination
import com.jaltara.snapwhen.domain.util.formatMoonAge
import com.jaltara.snapwhen.ui.component.MoonIllustration
import com.jaltara.snapwhen.ui.component.MoonPhaseDisc
import com.jaltara.snapwhen.ui.component.MoonPhaseStrip
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.MoonColors
import java.time.LocalDate

// 夜空星点：位置为相对宽高的比例
private val HERO_STARS = listOf(
    StarSpec(0.08f, 0.12f, 2.0f, 0.9f),
    StarSpec(0.22f, 0.30f, 1.2f, 0.5f),
    StarSpec(0.35f, 0.08f, 1.5f, 0.7f),
    StarSpec(0.70f, 0.15f, 1.2f, 0.6f),
    StarSpec(0.86f, 0.32f, 2.0f, 0.8f),
    StarSpec(0.92f, 0.08f, 1.0f, 0.4f),
    StarSpec(0.15f, 0.62f, 1.0f, 0.4f),
    StarSpec(0.80f, 0.66f, 1.5f, 0.5f),
)

// 月亮知识卡片
private val MOON_KNOWLEDGE = listOf(
    MoonKnowledgeCard(
        "🌗", "为什么有阴晴圆缺",
        listOf(
            "月亮本身不发光，我们看到的是被太阳照亮的那一面。",
            "月亮绕地球一圈约 29.5 天，日、地、月的夹角变化，让被照亮的部分看起来从新月渐盈到满月，再渐亏回新月。",
        )
    ),
    MoonKnowledgeCard(
        "🌕", "月亮错觉",
        listOf(
            "刚升起的月亮看起来格外大，其实是地平线上的参照物造成的视觉错觉。",
            "用长焦把月亮和远处的建筑、山峦同框，就能拍出「大月亮」。",
        )
    ),
    MoonKnowledgeCard(
        "📷", "拍月亮的曝光",
        listOf(
            "月面是被阳光直射的岩石，亮度接近白天，按「阳光十六法则」以 f/16、快门 1/ISO 为起点。",
            "用点测光对准月面，必要时降低曝光补偿，保留环形山细节。",
        )
    ),
)

/**
 * 月亮科普页：月相圆盘、7 天日期切换、月相周期条、月出/中天/月落、拍摄参数与知识卡片。
 */
@Composable
fun MoonSciencePage() {
    val scope = rememberCoroutineScope()
    val state = remember { MoonScienceState(scope) }

    // 生成日期标签并计算今天的月相
    LaunchedEffect(Unit) {
        state.buildDateChips()
        state.selectDate(LocalDate.now())
    }

    ScaffoldBackground {
        Column(
            modifier = Modifier.fillMaxSize().systemBarsPadding().wrapContentWidth().widthIn(max = AppDimensions.contentMaxWidth)
        ) {
            TopBar("月亮科普", { AppNav.pop() }, true, true, AppTheme.colors.card)
            Column(
                modifier = Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())
                    .padding(bottom = AppDimensions.spacing3xl)
            ) {
                MoonHero(state)
                DateChipRow(state.dateChips, state.selectedDate, onSelect = { state.selectDate(it) })

                // 月相周期（点选跳到最近的该相位日期）
                SectionCard("月相周期") {
                    MoonPhaseStrip(currentPhaseIndex = state.phaseIndex, onSelectPhase = { state.jumpToPhase(it) })
                }

                SectionCard(if (state.timesAreApprox) "月出月落 · 估算" else "月出月落") {
                    Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm)) {
                        TimeCell("🌙 月出", state.riseTime)
                        TimeCell("⬆️ 中天", state.transitTime)
                        TimeCell("🌘 月落", state.setTime)
                    }
                }

                SectionCard("拍摄参数 · ${state.phaseNameCn}") {
                    state.shootParams().forEach { row ->
                        Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm), verticalAlignment = Alignment.Top) {
                            Text(row.icon, fontSize = AppDimensions.fontBase)
                            Text(row.label, color = AppTheme.colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(start = AppDimensions.spacingXs).width(64.dp))
                            Text(row.value, color = AppTheme.moonColors.textMoon, fontSize = 13.sp, modifier = Modifier.weight(1f))
                        }
                    }
                }

                SectionCard("月亮小知识") {
                    MOON_KNOWLEDGE.forEachIndexed { idx, card ->
                        KnowledgeItem(card, expanded = state.expandedIndex == idx, onToggle = { state.toggleKnowledge(idx) })
                    }
                }

                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingXl),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    MoonIllustration(variant = "empty")
                    Text("抬头看看今晚的月亮", color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontSm,
                        modifier = Modifier.padding(top = AppDimensions.spacingSm))
                }
            }
        }
    }
}

// ── 夜空头图：星点 + 月相圆盘 + 月相名 / 照亮 / 月龄 ──
@Composable
private fun MoonHero(state: MoonScienceState) {
    Box(
        modifier = Modifier.fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingLg, end = AppDimensions.spacingLg)
            .background(Brush.verticalGradient(listOf(MoonColors.nightMid, MoonColors.nightMid2)), RoundedCornerShape(AppDimensions.radius2xl))
    ) {
        Canvas(Modifier.matchParentSize()) {
            HERO_STARS.forEach { s ->
                drawCircle(Color.White.copy(alpha = s.opacity), radius = s.size.dp.toPx(), center = Offset(s.x * size.width, s.y * size.height))
            }
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(AppDimensions.spacingXl),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            MoonPhaseDisc(discSize = 112.dp, illumination = state.illumination.toFloat(), waxing = state.waxing)
            Text(state.phaseNameCn, color = Color.White, fontSize = AppDimensions.fontXl, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = AppDimensions.spacingLg))
            Text(
                "${formatIllumination(state.illumination)} · ${formatMoonAge(state.moonAge)}",
                color = Color.White.copy(alpha = 0.85f),
                fontSize = AppDimensions.fontSm,
                modifier = Modifier.padding(top = AppDimensions.spacingXs)
            )
            Text(state.selectedDateLabel, color = Color.White.copy(alpha = 0.6f), fontSize = AppDimensions.fontXs,
                modifier = Modifier.padding(top = AppDimensions.spacingXs))
        }
    }
}

// ── 7 天日期标签 ──
@Composable
private fun DateChipRow(chips: List<DateChip>, selected: LocalDate, onSelect: (LocalDate) -> Unit) {
    val moon = AppTheme.moonColors
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
            .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
    ) {
        chips.forEach { chip ->
            val active = chip.date == selected
            Column(
                modifier = Modifier
                    .background(if (active) moon.primary else AppTheme.colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                    .border(1.dp, if (active) moon.primary else AppTheme.colors.borderLight, RoundedCornerShape(AppDimensions.radiusLg))
                    .clickable { onSelect(chip.date) }
                    .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingSm),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(chip.main, color = if (active) Color.White else AppTheme.colors.textPrimary,
                    fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Medium)
                Text(chip.sub, color = if (active) Color.White.copy(alpha = 0.8f) else AppTheme.colors.textTertiary,
                    fontSize = AppDimensions.fontXs)
            }
        }
    }
}

@Composable
private fun SectionCard(title: String, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingMd, end = AppDimensions.spacingLg)
            .background(AppTheme.colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.cardPadding)
    ) {
        Text(title, color = AppTheme.colors.textPrimary, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.SemiBold)
        content()
    }
}

@Composable
private fun RowScope.TimeCell(label: String, time: String) {
    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontXs)
        Text(time, color = AppTheme.moonColors.textMoon, fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = AppDimensions.spacingXs))
    }
}

@Composable
private fun KnowledgeItem(card: MoonKnowledgeCard, expanded: Boolean, onToggle: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm)) {
        Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(vertical = AppDimensions.spacingXs),
            verticalAlignment = Alignment.CenterVertically) {
            Text(card.icon, fontSize = AppDimensions.fontMd)
            Text(card.title, color = AppTheme.colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingSm))
            Text(if (expanded) "收起" else "展开", color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontXs)
        }
        if (expanded) {
            card.body.forEach { p ->
                Text(p, color = AppTheme.colors.textSecondary, fontSize = 13.sp, lineHeight = 22.sp,
                    modifier = Modifier.padding(top = AppDimensions.spacingXs))
            }
        }
    }
}
