package com.jaltara.snapwhen.ui.page.spot

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun ComplaintHeader() {
    val colors = AppTheme.colors

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = "←",
            modifier = Modifier.clickable { AppNav.pop() },
            color = colors.textPrimary,
            fontSize = 22.sp,
        )
        Text(
            text = "举报该内容",
            modifier = Modifier.padding(start = 16.dp),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontLg,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun TargetCard(spotTitle: String) {
    val colors = AppTheme.colors

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = "被举报内容",
            color = colors.textSecondary,
            fontSize = AppDimensions.fontBase,
        )
        // weight(1f) gives the title only the width left after the label, so a long title is cut
        // to one line with an ellipsis instead of squeezing the label.
        Text(
            text = spotTitle,
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontBase,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
