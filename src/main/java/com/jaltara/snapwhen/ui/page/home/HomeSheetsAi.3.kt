package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.AdviceSection
import com.jaltara.snapwhen.domain.util.ContentBlock
import com.jaltara.snapwhen.domain.util.getLevelAccentColor
import com.jaltara.snapwhen.domain.util.getLevelTextColor
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Renders one advice section: an optional title coloured by level, then its children in list
 * order.
 */
@Composable
fun AdviceSectionBlock(
    section: AdviceSection,
    index: Int,
    sectionsCount: Int,
    dark: Boolean
) {
    val colors = AppTheme.colors

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = if (index < sectionsCount - 1) AppDimensions.spacingMd else 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (section.title.isNotEmpty()) {
            Text(
                text = section.title,
                modifier = Modifier.padding(bottom = AppDimensions.spacingXs),
                color = parseHexColor(getLevelTextColor(section.level, dark)),
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp
            )
        }

        for (child in section.children) {
            // Children whose type matches none of these strings are silently skipped, so a new
            // block type renders nothing until it is added here.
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
private fun ParamCardBlock(child: ContentBlock, cellBg: Color) {
    val colors = AppTheme.colors
    Column(modifier = Modifier.fillMaxWidth()) {
        // The header row needs a non-empty label and a non-null text. An empty text still shows
        // the label with a blank value.
        if (!child.label.isNullOrEmpty() && child.text != null) {
            ParamWrapper(
                label = child.label,
                icon = child.icon ?: AdviceIcons.ParamDefault,
                content = {
                    Text(
                        text = child.text,
                        color = colors.textPrimary,
                        fontSize = AppDimensions.fontMd,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            )
        }
        // Nested children are matched in order: typed blocks first, then a label with text as a
        // parameter row, then bare text. A child with none of these renders nothing. Nested
        // timelines and lists are always drawn with dark = false.
        for (sub in child.children) {
            when {
                sub.type == "metrics" -> MetricsBlock(sub)
                sub.type == "timeline" -> TimelineBlock(sub, colors.border, dark = false)
                sub.type == "list" -> ListBlock(sub, false)
                // A nested paramCard recurses with the same cellBg, so depth is bounded only by
                // the data.
                sub.type == "paramCard" -> ParamCardBlock(sub, cellBg)
                !sub.label.isNullOrEmpty() && sub.text != null -> {
                    ParamWrapper(
                        label = sub.label,
                        icon = sub.icon ?: AdviceIcons.ParamDefault,
                        content = {
                            Text(
                                text = sub.text,
                                color = colors.textSecondary,
                                fontSize = AppDimensions.fontSm,
                                lineHeight = 20.sp
                            )
                        }
                    )
                }
                !sub.text.isNullOrEmpty() -> {
                    Text(
                        text = sub.text,
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontSm,
                        lineHeight = 20.sp
                    )
                }
            }
        }
    }
}

@Composable
private fun ParagraphBlock(child: ContentBlock) {
    val colors = AppTheme.colors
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
        // A 3×14dp accent bar. The 3dp top offset lines it up with the first text line, since the
        // row aligns to Top.
        Box(
            modifier = Modifier
                .padding(top = 3.dp, end = 6.dp)
                .width(3.dp)
                .height(14.dp)
                .background(parseHexColor(getLevelAccentColor(child.level)))
        )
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
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(AppDimensions.paddingMd),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.Top) {
            LucideIconView(
                icon = com.jaltara.snapwhen.ui.icons.LucideIcons.CircleAlert,
                contentDescription = null,
                tint = colors.error,
                size = 14.dp
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = error,
                color = colors.error,
                fontSize = AppDimensions.fontSm,
                lineHeight = 20.sp
            )
        }
        // The warning is shown only when it is non-null and non-empty. The error line always
        // shows.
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
