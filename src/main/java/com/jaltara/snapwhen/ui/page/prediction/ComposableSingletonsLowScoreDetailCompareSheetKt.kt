/*
 * Lays out one fixed composable sample: a padded column with a row of three SentimentCard calls,
 * then a row of two FeedbackTagChip calls, all with empty click handlers. Padding comes before
 * background, so the themed color fills only the area inside the spacingLg margin.
 */
package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * The lambda is held in an internal var on this object, so one instance is shared and can be
 * reassigned within the module.
 */
object `ComposableSingletons$LowScoreDetailCompareSheetKt` {
    // Sample content: three sentiment cards followed by two feedback tag chips, all with no-op clicks.
    internal var lambda_1: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .padding(AppDimensions.spacingLg)
                .background(AppTheme.colors.background)
        ) {
            // The three weight(1f) cards split what remains after two 8dp gaps, so a 300dp row
            // gives each about 94.7dp.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SentimentCard(
                    "\ud83d\ude0a",
                    "\u6536\u83b7\u6ee1\u6ee1",
                    true,
                    AppTheme.colors.success,
                    AppTheme.colors.successBg,
                    Modifier.weight(1f),
                    {}
                )
                SentimentCard(
                    "\ud83d\ude10",
                    "\u6709\u6240\u6536\u83b7",
                    false,
                    AppTheme.colors.info,
                    AppTheme.colors.infoBg,
                    Modifier.weight(1f),
                    {}
                )
                SentimentCard(
                    "\ud83c\udf27\ufe0f",
                    "\u5929\u516c\u4e0d\u4f5c\u7f8e",
                    false,
                    AppTheme.colors.danger,
                    AppTheme.colors.dangerBg,
                    Modifier.weight(1f),
                    {}
                )
            }
            // Chip spacing uses the theme's spacingSm, while the card row above uses a literal
            // 8dp.
            Row(
                modifier = Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
            ) {
                // Only the first chip gets true, matching the first card's flag.
                FeedbackTagChip(true, "\u665a\u971e\u6ca1\u51fa\u73b0", {})
                FeedbackTagChip(false, "\u65f6\u95f4\u504f\u5dee", {})
            }
        }
    }
}
