/*
 * Renders a collapsible card with a tappable header that shows an icon, a bold title, a short
 * summary and a chevron, and a body that shows the caller's content only while the card is open.
 * Tapping the header flips a local expanded flag. That flag both shows or hides the body and
 * drives a 0-to-90-degree rotation of the chevron. The stacked flag chooses the header layout:
 * either one row with a right-aligned, one-line summary, or two rows where the summary gets the
 * full width and up to two lines.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

@Composable
fun FoldSummaryCard(
    title: String,
    modifier: Modifier = Modifier,
    icon: String = "🎯",
    summary: String = "",
    summaryColor: Color? = null,
    summaryWarn: Boolean = false,
    initiallyExpanded: Boolean = false,
    stacked: Boolean = false,
    content: @Composable () -> Unit = {},
) {
    // The state is remembered without keys, so initiallyExpanded only seeds the first composition;
    // later changes to that argument do not open or close an existing card.
    var expanded by remember { mutableStateOf(initiallyExpanded) }
    // Over 200 ms, tapping a closed card turns the chevron from 0 to 90 degrees so it points down,
    // and tapping again turns it back.
    val rotation by animateFloatAsState(targetValue = if (expanded) 90f else 0f, animationSpec = tween(200), label = "foldChevronRotation")
    val colors = AppTheme.colors

    // The outer padding comes before shadow and background, so the shadow and card colour are
    // drawn inside that margin. The trailing 14 dp then insets the content within the card. The
    // card has no bottom margin, so stacked cards are spaced only by each card's top spacingSm.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft
            )
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(horizontal = 14.dp)
    ) {
        // An explicit summaryColor wins even when summaryWarn is true, but summaryWarn still makes
        // the summary bold in both layouts.
        val resolvedSummaryColor = summaryColor ?: if (summaryWarn) colors.warning else colors.textSecondary
        if (stacked) {
            // Here the click target wraps both rows, so tapping the summary line also toggles the
            // card. In the single-row layout, only the 46 dp header row responds.
            Column(modifier = Modifier.clickable { expanded = !expanded }) {
                // 행 1: 아이콘 + 타이틀 + chevron
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = icon,
                        modifier = Modifier.width(20.dp),
                        fontSize = AppDimensions.iconSm.value.sp,
                        textAlign = TextAlign.Center
                    )
                    // The title's weight(1f) takes the space left after the icon and chevron,
                    // keeping the chevron at the right edge and cutting a long title with an
                    // ellipsis.
                    Text(
                        text = title,
                        modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingSm),
                        color = colors.textPrimary,
                        fontSize = AppDimensions.fontSm,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Text(
                        text = "›",
                        modifier = Modifier.padding(start = AppDimensions.spacingSm).rotate(rotation),
                        color = colors.textTertiary,
                        fontSize = 14.sp
                    )
                }
                // 행 2: 요약 전체폭 (짧음 truncate / 긺 2줄 wrap)
                Text(
                    text = summary,
                    modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingMd),
                    color = resolvedSummaryColor,
                    fontSize = AppDimensions.fontXs,
                    fontWeight = if (summaryWarn) FontWeight.Bold else FontWeight.Normal,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        } else {
            // In this layout the title has no weight or line limit, so a long title shrinks the
            // room left for the summary, which fills whatever remains.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .clickable { expanded = !expanded },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = icon,
                    modifier = Modifier.width(20.dp),
                    fontSize = AppDimensions.iconSm.value.sp,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = title,
                    modifier = Modifier.padding(start = AppDimensions.spacingSm),
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Bold
                )
                // With the default empty summary, this text takes the leftover width but shows
                // nothing, so the chevron still sits at the far right.
                Text(
                    text = summary,
                    modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingSm),
                    color = resolvedSummaryColor,
                    fontSize = AppDimensions.fontXs,
                    fontWeight = if (summaryWarn) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = "›",
                    modifier = Modifier.padding(start = AppDimensions.spacingSm).rotate(rotation),
                    color = colors.textTertiary,
                    fontSize = 14.sp
                )
            }
        }
        // The content is composed only while the card is expanded, so any state remembered inside
        // it is discarded when the card closes and starts fresh when it reopens.
        if (expanded) {
            Column(modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingMd)) {
                content()
            }
        }
    }
}

@Preview
@Composable
private fun FoldSummaryCardPreview() = SnapwhenTheme {
    // The preview shows the closed, single-row layout with a two-item summary and an empty body.
    FoldSummaryCard(title = "장소", summary = "집, 회사", content = {})
}
