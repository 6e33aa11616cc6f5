/*
 * Builds the home screen's AI shooting-advice bottom sheet out of HomeState and draws each kind of
 * parsed advice block inside it. AIAdviceSheet reads the sheet's visibility, loading and
 * completion flags from the state and closes the sheet through state.closeSheet. It also shows
 * ConditionSummary, whose facts come from state.evaluateResult. The advice body walks
 * state.parsedAdviceSections, and AdviceSectionBlock sends each ContentBlock by its type string to
 * the matching block renderer. The same file also holds stand-alone views for an error message, a
 * full-size attachment preview and two map-driven status readouts.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.component.AiBadge
import com.jaltara.snapwhen.ui.component.AiBadgeStyle
import androidx.compose.material3.Icon
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Lucide

import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions

import com.jaltara.snapwhen.ui.theme.AppTheme
import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.buildCoverageNoticeView
import com.jaltara.snapwhen.domain.util.getBestSceneScore
import com.jaltara.snapwhen.domain.util.getSceneName
import com.jaltara.snapwhen.domain.util.isLowScoreMode
import com.jaltara.snapwhen.domain.util.probabilityGradient
import com.jaltara.snapwhen.domain.util.probabilityLevelColor
import com.jaltara.snapwhen.domain.util.probabilityLevelText
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import androidx.compose.foundation.layout.Spacer
import com.jaltara.snapwhen.domain.util.AdviceSection
import com.jaltara.snapwhen.domain.util.ContentBlock
import com.jaltara.snapwhen.domain.util.getLevelAccentColor
import com.jaltara.snapwhen.domain.util.getLevelTextColor
import com.jaltara.snapwhen.domain.util.getListPrefix
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.IconButton
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import com.jaltara.snapwhen.R
import androidx.compose.ui.text.style.TextOverflow
import com.jaltara.snapwhen.domain.util.ParamItem
import java.util.Locale
import kotlin.math.floor

@Composable
fun AIAdviceSheet(state: HomeState) {
    // The theme colours and dark flag are read once here and passed down, because the level-based
    // text colours further down need the dark flag as an argument.
    val colors = AppTheme.colors
    val dark = AppTheme.isDark
    // Dismissing the sheet and pressing the close button both call closeSheet with the same "ai"
    // key, so either path ends in the same state change. The content lambda is a column scope,
    // which is why weight and align work on the children below.
    HomeSheet(
        visible = state.showAiSheet,
        onDismiss = { state.closeSheet("ai") },
        height = sheetHeightByRatio(0.7f),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The inner row takes weight(1f) so the title group fills the free width and pushes
            // the close button to the far end of the header.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.weight(1f)) {
                Box(
                    modifier = Modifier.size(32.dp).background(colors.primaryLighter, RoundedCornerShape(AppDimensions.radiusMd)),
                    contentAlignment = Alignment.Center,
                ) { 
                    // The small tinted square with a fixed emoji serves as the sheet's icon. Its
                    // size matches the 32dp avatar used beside the advice bubble below.
                    Text(text = "📖", fontSize = AppDimensions.fontBase) 
                }
                Text(
                    text = "AI 拍摄建议",
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontMd,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = AppDimensions.spacingSm),
                )
                // The solid-style AI badge follows the title on the same baseline row.
                AiBadge(style = AiBadgeStyle.SOLID)

            }
            // The close button is the last child of the outer row, so it stays at the trailing
            // edge however long the title group becomes.
            SheetCloseButton(onClick = { state.closeSheet("ai") })
        }
        // The divider spans 90 percent of the width and is centred, which matches the 0.9 width of
        // the condition summary card below it.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .height(1.dp)
                .background(colors.borderLight)
                .align(Alignment.CenterHorizontally),
        )
        // The condition summary sits outside the scrolling column, so it stays fixed at the top
        // while the advice text scrolls beneath it.
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ConditionSummary(state, dark)
        }
        // weight(1f) makes the scroll area fill whatever height the sheet has left after the
        // header and the summary. verticalScroll is applied before padding, so the padding scrolls
        // along with the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(start = AppDimensions.spacingLg, end = AppDimensions.spacingLg, bottom = AppDimensions.spacingLg, top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The row draws a chat-style layout: a round avatar on the left and an advice bubble
            // that takes the rest of the width.
            Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                Box(
                    modifier = Modifier.size(32.dp).background(colors.primary, RoundedCornerShape(16.dp)),
                    contentAlignment = Alignment.Center,
                ) { 
                    Text(text = "✨", color = Color.White, fontSize = AppDimensions.fontBase) 
                }
                // Padding comes before background, so the gap next to the avatar stays outside the
                // tinted bubble. The small 4dp top-start corner is the corner nearest the avatar.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = AppDimensions.spacingSm)
                        .background(colors.backgroundSecondary, RoundedCornerShape(topStart = 4.dp, topEnd = AppDimensions.radiusLg, bottomStart = AppDimensions.radiusLg, bottomEnd = AppDimensions.radiusLg))
                        .padding(AppDimensions.spacingMd),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The order of these checks matters. A full spinner shows only while loading
                    // with nothing parsed yet. An empty list with loading finished shows the
                    // prompt to generate advice. Any parsed sections are always drawn, even while
                    // loading continues.
                    if (state.isAiLoading && state.parsedAdviceSections.isEmpty()) {
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(AppDimensions.spacingMd)) {
                            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = colors.primary)
                            Text(
                                text = "AI正在分析...",
                                color = colors.textTertiary,
                                fontSize = AppDimensions.fontSm,
                                modifier = Modifier.padding(start = AppDimensions.spacingSm),
                            )
                        }
                    } else if (state.parsedAdviceSections.isEmpty()) {
                        // This text appears when there are no sections and no load is running, for
                        // example before the first request or after a request that parsed nothing.
                        Text(
                            text = "暂无AI建议，请点击下方按钮生成",
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontSm,
                            modifier = Modifier.padding(AppDimensions.spacingMd),
                        )
                    } else {
                        // The total section count goes with each index so that AdviceSectionBlock
                        // can leave out the bottom gap after the last section.
                        state.parsedAdviceSections.forEachIndexed { index, section ->
                            AdviceSectionBlock(section, index, state.parsedAdviceSections.size, dark)
                        }
                        // While more output is still arriving, a smaller inline spinner sits under
                        // the sections already shown, so partial advice stays readable as it
                        // grows.
                        if (state.isAiLoading) {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                CircularProgressIndicator(modifier = Modifier.size(12.dp), strokeWidth = 2.dp, color = colors.primary)
                                Text(
                                    text = "AI 正在输出...",
                                    color = colors.textTertiary,
                                    fontSize = AppDimensions.fontXs,
                                    modifier = Modifier.padding(start = 6.dp),
                                )
                            }
                        }
                        // The completion hint depends only on aiCompleteHint and is checked apart
                        // from isAiLoading, so the code draws both rows if both flags are true.
                        if (state.aiCompleteHint) {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm).alpha(0.9f),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(text = "✓", color = colors.success, fontSize = AppDimensions.fontXs)
                                Text(
                                    text = "已生成完成",
                                    color = colors.success,
                                    fontSize = AppDimensions.fontXs,
                                    modifier = Modifier.padding(start = 4.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ConditionSummary(state: HomeState, dark: Boolean) {
    // Draws the one-line score summary, plus an optional sunset-probability banner in low-score
    // mode and an optional coverage notice. The result r may be null, and every read of it below
    // goes through safe calls.
    val colors = AppTheme.colors
    val r = state.evaluateResult
    // isLowScoreMode decides between the two layouts of the summary row and also whether the
    // probability banner appears further down.
    val lowScore = isLowScoreMode(r)
    // The coverage notice is built up front with the dark flag, because its background, accent and
    // text colours come back as hex strings that depend on the theme.
    val notice = buildCoverageNoticeView(r, dark)
    // The first padding sits outside the background and leaves a gap above the card. The second
    // padding sits inside it and insets the text.
    Column(
        modifier = Modifier
            .fillMaxWidth(0.9f)
            .padding(top = AppDimensions.spacingMd)
            .background(color = colors.backgroundSecondary, shape = RoundedCornerShape(AppDimensions.radiusMd))
            .padding(start = AppDimensions.spacingMd, top = 8.dp, end = AppDimensions.spacingMd, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // In low-score mode the row shows the score and a not-recommended message, both in the
            // danger colour, in place of the best-time and best-scene facts.
            if (lowScore) {
                Text(text = "综合评分 ", color = colors.textSecondary, fontSize = AppDimensions.fontXs)
                // A missing result or score shows as "0". scoreText prints 7.0 as "7" and 6.46 as
                // "6.5". Locale.US keeps the decimal point a dot on every device locale.
                Text(text = scoreText(r?.score ?: 0.0), color = colors.danger, fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium)
                Text(text = "  |  ", color = colors.border, fontSize = AppDimensions.fontXs)
                Text(text = "今日不建议拍摄", color = colors.danger, fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium)
            } else {
                Text(text = "综合评分 ", color = colors.textSecondary, fontSize = AppDimensions.fontXs)
                Text(text = scoreText(r?.score ?: 0.0), color = colors.textPrimary, fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium)
                Text(text = "  |  ", color = colors.border, fontSize = AppDimensions.fontXs)
                Text(text = "最佳 ", color = colors.textSecondary, fontSize = AppDimensions.fontXs)
                val peak = r?.peakMoment?.overallPeak
                // The time window shows only when a peak exists and its start is non-empty.
                // Otherwise the placeholder "--:--" keeps the row's shape, and the end value is
                // not checked.
                val timeText = if (peak != null && peak.start.isNotEmpty()) "${peak.start}-${peak.end}" else "--:--"
                Text(text = timeText, color = colors.textOrange, fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium)
                Text(text = "  |  ", color = colors.border, fontSize = AppDimensions.fontXs)
                val bestScene = r?.sceneFitness?.bestScene
                // The best-scene entry appears only when sceneFitness names a non-empty scene. Its
                // score goes through the same scoreText formatting as the overall score.
                if (!bestScene.isNullOrEmpty()) {
                    Text(text = "${getSceneName(bestScene)} ${scoreText(getBestSceneScore(r))}分",
                        color = colors.textPrimary, fontSize = AppDimensions.fontXs, fontWeight = FontWeight.Medium)
                }
            }
        }
        if (lowScore) {
            // The overall probability may be null. It is passed unchanged to each probability
            // helper, which then chooses the gradient, percent, colour and label text.
            val probabilityOverall = r?.sunsetProbability?.overall
            // Gradient stops as (color, position) pairs
            val gradientStops = probabilityGradient(probabilityOverall).map { parseHexColor(it.first) to it.second.toFloat() }
            // The 90-degree angled gradient fills the banner under the rounded small-radius shape
            // before the inner padding. The gradient stops therefore cover the full banner, edge
            // to edge.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
                    .angledGradientBackground(90f, gradientStops, RoundedCornerShape(AppDimensions.radiusSm))
                    .padding(start = AppDimensions.spacingMd, top = 6.dp, end = AppDimensions.spacingMd, bottom = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "🌇", fontSize = AppDimensions.fontBase)
                // The label takes weight(1f), so the percentage and the level pill are pushed to
                // the trailing end of the banner.
                Text(text = "晚霞概率", modifier = Modifier.padding(start = AppDimensions.spacingXs).weight(1f),
                    color = colors.textPrimary, fontSize = AppDimensions.fontXs, fontWeight = FontWeight.Bold)
                // The percentage text and the level pill behind it use the same
                // probabilityLevelColor value, so both always show the same colour for a given
                // probability.
                Text(text = "${probabilityPercent(probabilityOverall)}%", color = parseHexColor(probabilityLevelColor(probabilityOverall)),
                    fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Bold)
                // The pill's padding is applied after its background, so the coloured capsule
                // wraps the level text with 6dp of room at the sides.
                Text(text = probabilityLevelText(probabilityOverall),
                    modifier = Modifier.padding(start = AppDimensions.spacingXs)
                        .background(parseHexColor(probabilityLevelColor(probabilityOverall)), RoundedCornerShape(AppDimensions.radiusFull))
                        .padding(start = 6.dp, top = 2.dp, end = 6.dp, bottom = 2.dp),
                    color = Color.White, fontSize = AppDimensions.fontXs)
            }
        }
        // A null notice from buildCoverageNoticeView means no notice block is drawn at all.
        if (notice != null) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
                    .background(parseHexColor(notice.bgColor), RoundedCornerShape(AppDimensions.radiusSm))
                    .padding(start = AppDimensions.spacingMd, top = 8.dp, end = AppDimensions.spacingMd, bottom = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The 3dp by 14dp bar uses the notice's accent colour and lines up with the
                    // title's first line as a side marker.
                    Box(
                        modifier = Modifier.width(3.dp).height(14.dp).background(parseHexColor(notice.accentColor))
                    )
                    Column(
                        modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingSm),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = notice.title,
                            modifier = Modifier.fillMaxWidth(),
                            color = parseHexColor(notice.textColor),
                            fontSize = AppDimensions.fontXs,
                            fontWeight = FontWeight.Medium
                        )
                        // When content is empty only the title is shown, so a notice can be a
                        // single line.
                        if (notice.content.isNotEmpty()) {
                            Text(
                                text = notice.content,
                                modifier = Modifier.padding(top = 3.dp).fillMaxWidth(),
                                color = colors.textSecondary,
                                fontSize = AppDimensions.fontXs,
                                lineHeight = 16.sp
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun AdviceSectionBlock(
    section: AdviceSection,
    index: Int,
    sectionsCount: Int,
    dark: Boolean
) {
    val colors = AppTheme.colors

    // The gap below a section is spacingMd for every section except the last. For example, with 3
    // sections, indices 0 and 1 get the gap and index 2 gets 0dp, so the bubble does not end with
    // extra space.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = if (index < sectionsCount - 1) AppDimensions.spacingMd else 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A section with an empty title draws only its children, with no heading line.
        if (section.title.isNotEmpty()) {
            // The heading colour comes from the section's level and the dark flag, resolved to a
            // hex string and parsed here.
            Text(
                text = section.title,
                modifier = Modifier.padding(bottom = AppDimensions.spacingXs),
                color = parseHexColor(getLevelTextColor(section.level, dark)),
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp
            )
        }

        // Children render in list order. The when has no else branch, so a block whose type
        // matches none of the six strings draws nothing and takes no space.
        for (child in section.children) {
            // Only the param-card and timeline renderers get colours passed in from here: the
            // lighter primary tint for cells and the border colour for connector lines.
            when (child.type) {
                "paramCard" -> ParamCardBlock(child, colors.primaryLighter)
                "timeline" -> TimelineBlock(child, colors.border, dark)
                "metrics" -> MetricsBlock(child)
                "list" -> ListBlock(child, dark)
                "tip" -> TipBlock(child, dark)
                "paragraph" -> ParagraphBlock(child)
            }
        }
    }
}

@Composable
private fun ParagraphBlock(child: ContentBlock) {
    val colors = AppTheme.colors
    // A null text becomes an empty string, so a paragraph block with no text still takes up one
    // line of height plus its bottom padding.
    Text(
        text = child.text ?: "",
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = AppDimensions.spacingXs),
        color = colors.textSecondary,
        fontSize = AppDimensions.fontSm,
        lineHeight = 20.sp
    )
}

@Composable
private fun TipBlock(child: ContentBlock, dark: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The top padding of 3dp moves the accent bar down so it lines up with the first line of
        // the 20sp-line-height text beside it.
        Box(
            modifier = Modifier
                .padding(top = 3.dp, end = 6.dp)
                .width(3.dp)
                .height(14.dp)
                .background(parseHexColor(getLevelAccentColor(child.level)))
        )
        // The tip text takes weight(1f) so long tips wrap inside the row instead of pushing past
        // the accent bar. Its colour follows the block's level.
        Text(
            text = child.text ?: "",
            modifier = Modifier.weight(1f),
            color = parseHexColor(getLevelTextColor(child.level, dark)),
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Medium,
            lineHeight = 20.sp
        )
    }
}

@Composable
fun ReportErrorMessage(
    error: String,
    warning: String?
) {
    // The error line is always shown. The warning line below it is optional.
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(AppDimensions.spacingMd),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.Top) {
            // contentDescription is null, so accessibility services skip the icon and read only
            // the error text next to it.
            Icon(
                imageVector = Lucide.CircleAlert,
                contentDescription = null,
                tint = colors.danger,
                modifier = Modifier.size(14.dp)
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = error,
                color = colors.danger,
                fontSize = AppDimensions.fontSm,
                lineHeight = 20.sp
            )
        }
        // A warning that is null or empty adds neither the spacer nor the text, so the block stays
        // a single row.
        if (!warning.isNullOrEmpty()) {
            Spacer(modifier = Modifier.height(AppDimensions.spacingXs))
            Text(
                text = warning,
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                lineHeight = 20.sp
            )
        }
    }
}

@Composable
private fun ListBlock(child: ContentBlock, dark: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingXs),
    ) {
        // A null items list is treated as empty, which leaves an empty column with only its bottom
        // padding.
        child.items.orEmpty().forEachIndexed { itemIndex, item ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // ordered == true treats a null ordered flag as unordered. The item index goes to
                // getListPrefix, which returns the marker text. The marker and the item text share
                // the item's level colour.
                Text(
                    text = getListPrefix(child.ordered == true, itemIndex),
                    fontSize = AppDimensions.fontSm,
                    color = parseHexColor(getLevelTextColor(item.level, dark)),
                    modifier = Modifier.padding(end = AppDimensions.spacingSm),
                )
                // weight(1f) on the item text keeps wrapped lines aligned after the marker instead
                // of under it.
                Text(
                    text = item.text,
                    fontSize = AppDimensions.fontSm,
                    color = parseHexColor(getLevelTextColor(item.level, dark)),
                    modifier = Modifier.weight(1f),
                    lineHeight = 20.sp,
                )
            }
        }
    }
}

// Draws the metrics section of a content block: its items are laid out in
// rows of two, each item showing a small muted label above a bold value in
// a tinted card.
@Composable
private fun MetricsBlock(child: ContentBlock) {
    // The metric cards use the secondary background colour from the theme and are not tinted by
    // level.
    val colors = AppTheme.colors
    // A null metricItems list becomes empty, so no rows are drawn.
    val items = child.metricItems.orEmpty()
    Column(
        Modifier
            .fillMaxWidth()
            .padding(bottom = AppDimensions.spacingXs),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
        horizontalAlignment = Alignment.Start,
    ) {
        // chunked(2) pairs the items in order. For example, 3 metrics give rows of [1, 2] and [3].
        items.chunked(2).forEach { rowItems ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                // Each card takes weight(1f), so the cards in a row share its width equally.
                rowItems.forEach { m ->
                    Column(
                        Modifier
                            .weight(1f)
                            .background(
                                colors.backgroundSecondary,
                                RoundedCornerShape(AppDimensions.radiusMd),
                            )
                            .padding(AppDimensions.spacingSm),
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Text(
                            text = m.label,
                            fontSize = AppDimensions.fontXs,
                            color = colors.textTertiary,
                            modifier = Modifier.padding(bottom = 2.dp),
                        )
                        Text(
                            text = m.value,
                            fontSize = AppDimensions.fontBase,
                            fontWeight = FontWeight.Bold,
                            color = colors.textPrimary,
                            lineHeight = 18.sp,
                        )
                    }
                }
                // Keep a lone item at half width in the last row
                if (rowItems.size == 1) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/** 附件大图查看对话框 */
@Composable
fun AttachmentPreviewDialog(
    bitmap: androidx.compose.ui.graphics.ImageBitmap,
    onDismiss: () -> Unit
) {
    // The dialog's onDismissRequest and the close button call the same onDismiss, so tapping
    // outside, pressing back or pressing the button all end the same way.
    Dialog(onDismissRequest = onDismiss) {
        // The clip on the Box rounds the corners of the image drawn inside it. The padding comes
        // before the clip, so the rounded area is inset from the dialog edges.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(AppDimensions.spacingMd)
                .clip(RoundedCornerShape(AppDimensions.radiusLg))
        ) {
            // FillWidth scales the bitmap to the full box width and keeps its aspect ratio.
            // wrapContentHeight then lets the height follow from that scale.
            androidx.compose.foundation.Image(
                bitmap = bitmap,
                contentDescription = stringResource(R.string.cd_attachment_preview),
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                contentScale = ContentScale.FillWidth
            )
            
            // 关闭按钮
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(AppDimensions.spacingSm)
                    .clip(RoundedCornerShape(AppDimensions.radiusFull))
                    .background(androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.5f))
            ) {
                // The close button is aligned to the top-end corner of the Box and drawn over the
                // image. Clip comes before background, so the half-transparent black fill takes
                // the round shape.
                Text(
                    text = "✕",
                    color = androidx.compose.ui.graphics.Color.White
                )
            }
        }
    }
}

/** 时间线块：左侧时间、中间圆点与连接线、右侧标签 */
@Composable
private fun TimelineBlock(child: ContentBlock, borderColor: Color, dark: Boolean) {
    val colors = AppTheme.colors
    // A null timeline list is treated as empty, so the block draws nothing but its padding.
    val items = child.timelineItems ?: emptyList()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 2.dp)
            .padding(bottom = AppDimensions.spacingXs)
    ) {
        items.forEachIndexed { index, t ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // The time column has a fixed width of 46dp and its text is right-aligned, so the
                // dots of all rows line up in one vertical line however long each time string is.
                Text(
                    text = t.time,
                    modifier = Modifier
                        .width(46.dp)
                        .padding(end = AppDimensions.spacingSm),
                    color = parseHexColor(getLevelTextColor(t.level, dark)),
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End
                )
                Column(
                    modifier = Modifier
                        .width(14.dp)
                        .padding(end = AppDimensions.spacingSm),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The 8dp dot has a 4dp corner radius, which makes it a circle. Its colour is
                    // the level accent colour and does not depend on the dark flag.
                    Box(
                        modifier = Modifier
                            .padding(top = 3.dp)
                            .size(8.dp)
                            .background(
                                parseHexColor(getLevelAccentColor(t.level)),
                                RoundedCornerShape(4.dp)
                            )
                    )
                    // 非最后一项时绘制连接线
                    if (index < items.size - 1) {
                        // The connector has a fixed height of 14dp and does not stretch to the
                        // label's height. For example, 3 items give 2 connectors, with none after
                        // the last dot.
                        Box(
                            modifier = Modifier
                                .padding(top = 2.dp)
                                .width(2.dp)
                                .height(14.dp)
                                .background(borderColor)
                        )
                    }
                }
                // The label takes the remaining width and is moved down by 1dp to sit level with
                // the bold time text.
                Text(
                    text = t.label,
                    modifier = Modifier
                        .weight(1f)
                        .padding(top = 1.dp),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    lineHeight = 18.sp
                )
            }
        }
    }
}

// Status colours of the verification and annotation displays, pointed at the theme's own tokens.
private val ProgressGreen = AppColors.success
private val GlassRed = AppColors.danger

/** 验证结果展示 */
@Composable
fun VerificationDisplay(data: Map<String, Any>) {
    // Each value is read from an untyped map with a safe cast. A missing key or a value of another
    // type falls back to a default, so a non-string status becomes "unknown".
    val status = data["status"] as? String ?: "unknown"
    val qrCode = data["qr_code"] as? String ?: ""
    val person = data["person"] as? String ?: ""

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // The when has no else branch, so "unknown" and any other status string leave the column
        // empty.
        when (status) {
            "match" -> {
                Text(
                    text = "✅ √ 验证通过",
                    color = ProgressGreen,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
                // The secondary line under a match appears only when a non-empty qr_code string is
                // present.
                if (qrCode.isNotEmpty()) {
                    Text(
                        text = "货单辅助验证通过",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 9.sp
                    )
                }
            }
            "mismatch" -> {
                Text(
                    text = "✗ × 验证不通过",
                    color = GlassRed,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
                // Under a mismatch, the secondary line appears only when a non-empty person string
                // is present.
                if (person.isNotEmpty()) {
                    Text(
                        text = "人像复刻",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 9.sp
                    )
                }
            }
            "missing" -> {
                // The "missing" status uses a fixed colour value rather than one of the theme
                // status colours used by the other two branches.
                Text(
                    text = "? 缺少货单",
                    color = Color(0xFFFFAB40),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/** 标注结果展示 */
@Composable
fun AnnotationDisplay(data: Map<String, Any>) {
    // bbox is cast to List<*> without checking its element types and is put into the text through
    // string interpolation. A list therefore prints in its standard bracketed, comma-separated
    // form, in monospace.
    val bbox = data["bbox"] as? List<*>
    val personId = data["person_id"] as? String ?: ""
    // A missing or non-Boolean pose_match counts as false, so the mismatch text in red is shown in
    // that case too.
    val poseMatch = data["pose_match"] as? Boolean ?: false

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(
            text = "边界框 $bbox",
            color = Color.White,
            fontSize = 10.sp,
            fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
        )
        // The person ID line is drawn only for a non-empty string, so a missing or non-string
        // person_id hides it.
        if (personId.isNotEmpty()) {
            Text(
                text = "人物 ID $personId",
                color = ProgressGreen,
                fontSize = 10.sp
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = if (poseMatch) "Yes √ 动作比对一致" else "× 动作比对不匹配",
                color = if (poseMatch) ProgressGreen else GlassRed,
                fontSize = 10.sp
            )
        }
    }
}

@Composable
private fun ParamCardBlock(child: ContentBlock, cellBg: Color) {
    val colors = AppTheme.colors
    // A null paramItems list becomes empty, so no rows are drawn.
    val items: List<ParamItem> = child.paramItems ?: emptyList()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = AppDimensions.spacingXs),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
    ) {
        // chunked(3) fills the rows in order. For example, 5 parameters give a row of 3 and a row
        // of 2, and the short row gets one trailing spacer.
        items.chunked(3).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
            ) {
                // Every cell has a fixed height of 74dp and a weight of 1, so all cells in a row
                // are the same size. The line limits below keep the text inside that height: one
                // line for the name, two for the value and one for the description.
                rowItems.forEach { p ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .height(74.dp)
                            .background(cellBg, RoundedCornerShape(AppDimensions.radiusMd))
                            .padding(AppDimensions.spacingSm),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            p.param,
                            modifier = Modifier.padding(bottom = 3.dp),
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontXs,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            p.value,
                            modifier = Modifier.padding(bottom = 3.dp),
                            color = colors.textOrange,
                            fontSize = AppDimensions.fontSm,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 16.sp,
                            maxLines = 2,
                        )
                        // A null description becomes an empty string. The line still takes its
                        // space, so cells with and without a description keep the same layout.
                        Text(
                            p.desc ?: "",
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontXs,
                            lineHeight = 14.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // Pad short rows so cells keep a third of the width
                repeat(3 - rowItems.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

// Formats a score: whole numbers print without decimals, and other values print with one decimal place.
private fun scoreText(value: Double): String =
    if (value == floor(value) && !value.isInfinite()) value.toInt().toString() else "%.1f".format(Locale.US, value)
