package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

@Composable
private fun DialogPrimaryButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val c = AppTheme.colors
    // The caller's modifier comes first, so a height it sets overrides the fixed 40dp. The click
    // area covers the whole rectangular box, corners included.
    Box(
        modifier = modifier
            .height(40.dp)
            .background(c.primary, RoundedCornerShape(AppDimensions.radiusMd))
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // The inverse text colour is meant to contrast with the primary fill behind it.
        Text(text, color = c.textInverse, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
    }
}

@Composable
@Preview(name = "透明导航 - 事件详情", showBackground = true, device = "id:pixel_4")
private fun LowScoreDetailTopBarPreview() {
    // The theme wrapper gives the preview the app's colours and dimensions.
    SnapwhenTheme {
        LowScoreDetailTopBar(
            hasEvaluateResult = true,
            hasRecordId = true,
            onShare = {},
            onMore = {},
        )
    }
}
