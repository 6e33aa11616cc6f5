package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenColors

@Composable
private fun CardTitle(icon: String, title: String, iconBg: Color) {
    val colors = AppTheme.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon is text centred in a fixed 28.dp square, so titles line up whatever the glyph
        // width.
        Box(
            modifier = Modifier
                .size(28.dp)
                .background(iconBg, RoundedCornerShape(AppDimensions.radiusMd)),
            contentAlignment = Alignment.Center
        ) { Text(text = icon, fontSize = AppDimensions.fontBase) }
        Text(
            text = title,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Bold,
            color = colors.textPrimary,
            modifier = Modifier.padding(start = AppDimensions.spacingSm)
        )
    }
}

/**
 * Order matters: the first padding is an outer margin with no bottom, so stacked cards are spaced
 * only by each card's top spacingSm. Shadow precedes background so it draws behind the card, clip
 * keeps content inside the corners, and the final 14.dp is inner padding.
 */
private fun Modifier.metricsCard(colors: SnapwhenColors): Modifier = this.then(
    Modifier.fillMaxWidth()
        .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg)
        .shadow(6.dp, RoundedCornerShape(AppDimensions.radiusLg),
            ambientColor = ComponentShadows.soft, spotColor = ComponentShadows.soft)
        .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
        .clip(RoundedCornerShape(AppDimensions.radiusLg))
        .padding(14.dp)
)
