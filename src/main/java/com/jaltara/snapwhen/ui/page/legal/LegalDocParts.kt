/*
 * Shared Compose building blocks for legal document pages. LegalPageScaffold draws the frame: a
 * background, a width-capped column, a top bar with back handling, and a scrolling body that runs
 * the caller's content lambda. The other functions draw pieces that can be stacked inside that
 * body: section titles, paragraphs, a date row and a footer note. All of them take colours from
 * AppTheme.colors and most sizes from AppDimensions.
 */
package com.jaltara.snapwhen.ui.page.legal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Builds the page as a fixed top bar over a scrolling body, both inside the width-capped column.
 */
@Composable
fun LegalPageScaffold(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Back goes through the activity's back dispatcher: the nav graph pops the page, and while the
    // consent dialog shows a document the app root closes it.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    ScaffoldBackground {
        // wrapContentWidth lets the later widthIn cap the page at contentMaxWidth on large displays,
        // centred, while it still fills the height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth),
        ) {
            TopBar(
                title = title,
                onBack = { backDispatcher?.onBackPressed() ?: AppNav.pop() },
                divider = true,
                background = AppTheme.colors.card,
            )
            // weight(1f) gives this column exactly the height left below the top bar, so the bar
            // stays put and only the document body scrolls.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = AppDimensions.spacingLg),
            ) {
                // The content runs in this column's ColumnScope, so the parts it emits stack top
                // to bottom inside the scroll area.
                content()
            }
        }
    }
}

@Composable
fun LegalSectionTitle(title: String) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The 4dp top padding lines the 3×16dp accent bar up with the first text line. With
        // Alignment.Top, a long title that wraps keeps the bar beside its first line.
        Box(
            modifier = Modifier
                .padding(top = 4.dp)
                .width(3.dp)
                .height(16.dp)
                .background(colors.primary, RoundedCornerShape(2.dp)),
        )
        Text(
            text = title,
            modifier = Modifier.padding(start = AppDimensions.spacingMd),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontMd,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
fun LegalParagraphText(
    paragraph: LegalParagraph,
    fontSize: TextUnit = 13.sp,
    lineHeight: TextUnit = 21.sp,
    spacing: Dp = 12.dp,
) {
    val colors = AppTheme.colors
    // Lead and body go into one annotated string so they wrap as a single paragraph. No separator
    // is added between them, so any space or colon must already be in lead or body. A null lead
    // leaves only the body text.
    Text(
        text = buildAnnotatedString {
            paragraph.lead?.let { label ->
                withStyle(
                    SpanStyle(
                        color = colors.textPrimary,
                        fontWeight = FontWeight.Bold,
                    ),
                ) {
                    append(label)
                }
            }
            withStyle(
                SpanStyle(
                    color = colors.textSecondary,
                ),
            ) {
                append(paragraph.body)
            }
        },
        modifier = Modifier.padding(bottom = spacing),
        fontSize = fontSize,
        lineHeight = lineHeight,
    )
}

@Composable
fun LegalMetaRow(
    effective: String,
    updated: String,
) {
    val colors = AppTheme.colors
    // The two dates are shown exactly as passed, each after a fixed label and joined by " | " on
    // one centred line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingLg, bottom = AppDimensions.spacingLg),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "生效日期：$effective",
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm,
        )
        Text(
            text = " | ",
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm,
        )
        Text(
            text = "最新更新：$updated",
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm,
        )
    }
}

@Composable
fun LegalFooterNote(text: String) {
    // spacing2xl below the note leaves empty space at the end of the scrolled document.
    Text(
        text = text,
        modifier = Modifier.padding(
            top = AppDimensions.spacingMd,
            bottom = AppDimensions.spacing2xl,
        ),
        color = AppTheme.colors.textTertiary,
        fontSize = AppDimensions.fontXs,
        lineHeight = 18.sp,
    )
}
