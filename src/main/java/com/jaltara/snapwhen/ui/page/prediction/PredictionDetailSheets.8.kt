package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Edits go straight into the state fields on each change. Nothing is saved or validated here.
 */
@Composable
private fun FeedbackSection(state: PredictionDetailState) {
    val c = AppTheme.colors
    // Clip runs before background and padding runs last, so the card fill follows the rounded
    // corners and the content sits 16dp inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(c.card)
            .border(1.dp, c.borderLight, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🌾", fontSize = AppDimensions.fontBase)
            Text(
                text = "追光收获",
                color = c.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(start = 4.dp),
            )
            Text(
                text = "（记录这次追光的感受）",
                color = c.textTertiary,
                fontSize = AppDimensions.fontXs,
                modifier = Modifier.padding(start = 4.dp),
            )
        }

        // 情绪三选一：收获满满(1) / 有所收获(2) / 天公不作美(3)。
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Sentiment is stored as 1, 2 or 3. Any other value, such as 0, shows no button as
            // selected. Tapping the selected button again sets the same value, so it never
            // deselects.
            SentimentButton(
                emoji = "😊",
                label = "收获满满",
                selected = state.feedbackSentiment == 1,
                selectedColor = c.success,
                selectedBg = c.successBg,
                modifier = Modifier.weight(1f),
            ) { state.feedbackSentiment = 1 }
            SentimentButton(
                emoji = "😐",
                label = "有所收获",
                selected = state.feedbackSentiment == 2,
                selectedColor = c.info,
                selectedBg = c.infoBg,
                modifier = Modifier.weight(1f),
            ) { state.feedbackSentiment = 2 }
            SentimentButton(
                emoji = "🌧️",
                label = "天公不作美",
                selected = state.feedbackSentiment == 3,
                selectedColor = c.danger,
                selectedBg = c.dangerBg,
                modifier = Modifier.weight(1f),
            ) { state.feedbackSentiment = 3 }
        }

        // 维度 tag（有所收获 / 天公不作美 时）。
        if (state.feedbackSentiment == 2 || state.feedbackSentiment == 3) {
            // Shown only for sentiment 2 or 3. Switching back to 1 hides the chips but leaves
            // feedbackTags as they were.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingSm),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("哪些方面可以改进？", color = c.textSecondary, fontSize = AppDimensions.fontSm)
                    Text("（可多选）", color = c.textTertiary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(start = 4.dp))
                }
                // Only the wording of the first label depends on the record type. It stays at
                // index 0, so that flag means the same thing for sunrise and sunset records.
                val labels = listOf(
                    if (state.isSunriseRecord()) "朝霞没出现" else "晚霞没出现",
                    "时间偏差",
                    "分数偏高",
                    "云层不准",
                )
                // 两列布局。
                labels.chunked(2).forEach { rowItems ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
                        verticalAlignment = Alignment.Top,
                    ) {
                        rowItems.forEach { label ->
                            val index = labels.indexOf(label)
                            // A tags list shorter than labels reads its missing entries as
                            // unselected instead of throwing.
                            val selected = state.feedbackTags.getOrElse(index) { false }
                            FeedbackTagChip(
                                label = label,
                                selected = selected,
                            ) {
                                // Copies into a new list and assigns it back rather than editing
                                // in place, so the state holder receives a new list instance on
                                // each toggle.
                                val list = state.feedbackTags.toMutableList()
                                list[index] = !list.getOrElse(index) { false }
                                state.feedbackTags = list
                            }
                        }
                    }
                }
            }
        }

        // 自由补充文字。
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("补充说明", color = c.textSecondary, fontSize = AppDimensions.fontSm)
                Text("（选填）", color = c.textTertiary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(start = 4.dp))
            }
            FeedbackDescriptionField(
                value = state.feedbackDescription,
                onValueChange = { state.feedbackDescription = it },
            )
        }

    }
}

@Composable
private fun SentimentButton(
    emoji: String,
    label: String,
    selected: Boolean,
    selectedColor: Color,
    selectedBg: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val c = AppTheme.colors
    // The caller's modifier comes first, so its weight sizes the whole button. Clip comes before
    // background so the fill is rounded, and clickable comes before padding so the padded area
    // also responds to taps.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(if (selected) selectedBg else c.pageBackground)
            .border(
                width = 1.dp,
                color = if (selected) selectedColor else c.borderLight,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
            )
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(emoji, fontSize = 18.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        Text(
            text = label,
            color = if (selected) selectedColor else c.textSecondary,
            fontSize = AppDimensions.fontXs,
            maxLines = 1,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
private fun FeedbackTagChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val c = AppTheme.colors
    val shape = RoundedCornerShape(AppDimensions.radiusFull)
    // The background takes the shape directly, and the border is added only when selected, so
    // unselected chips have no outline.
    Text(
        text = label,
        color = if (selected) c.primaryAction else c.textSecondary,
        fontSize = AppDimensions.fontSm,
        modifier = Modifier
            .background(if (selected) c.pillBg else c.pageBackground, shape)
            .then(if (selected) Modifier.border(1.dp, c.primaryAction, shape) else Modifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 5.dp),
    )
}

@Composable
private fun FeedbackDescriptionField(value: String, onValueChange: (String) -> Unit) {
    val c = AppTheme.colors
    // The field is at least 80dp tall and grows up to four lines before its content scrolls.
    androidx.compose.material3.OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 80.dp),
        placeholder = { Text("记录这次追光的感受，比如 景别、分数、当日天气/云层、判断与实际的差异", fontSize = AppDimensions.fontSm) },
        maxLines = 4,
        singleLine = false,
        shape = RoundedCornerShape(AppDimensions.radiusLg),
        colors = androidx.compose.material3.OutlinedTextFieldDefaults.colors(
            focusedTextColor = c.textPrimary,
            unfocusedTextColor = c.textPrimary,
            focusedBorderColor = c.primaryAction,
            unfocusedBorderColor = c.borderLight,
            focusedPlaceholderColor = c.textTertiary,
            unfocusedPlaceholderColor = c.textTertiary,
        ),
    )
}
