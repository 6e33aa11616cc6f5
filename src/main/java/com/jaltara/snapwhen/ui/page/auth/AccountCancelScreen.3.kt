package com.jaltara.snapwhen.ui.page.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 注销后果卡片. */
@Composable
private fun ConsequenceCard() {
    val colors = AppTheme.colors
    // Modifier order matters: the top padding comes before the background, so it spaces the card
    // from the content above, while the padding after it insets the text inside the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd),
    ) {
        Text(
            "注销后您将失去",
            modifier = Modifier.padding(bottom = AppDimensions.spacingSm),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.SemiBold,
        )
        // If CONSEQUENCES is empty, only the heading is shown.
        CONSEQUENCES.forEach { item ->
            Row(modifier = Modifier.padding(bottom = AppDimensions.spacingXs)) {
                Text(
                    "✗",
                    modifier = Modifier.width(16.dp),
                    color = colors.danger,
                    fontSize = AppDimensions.fontSm,
                )
                Text(
                    item,
                    modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingSm),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                )
            }
        }
    }
}
