package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.PredictTypeBadge
import com.jaltara.snapwhen.ui.component.ShareButton
import com.jaltara.snapwhen.ui.component.ShareButtonStyle
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Top bar with the back button, the title with the prediction type badge,
// and the share and delete actions.
@Composable
private fun DetailTopBar(state: PredictionDetailState) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(44.dp)
            .background(AppTheme.colors.card)
            .padding(horizontal = AppDimensions.spacingMd, vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A fixed 40dp box makes a larger tap target than the arrow glyph.
        Box(
            Modifier
                .width(40.dp)
                .height(40.dp)
                .clickable { AppNav.pop() },
            contentAlignment = Alignment.Center
        ) {
            Text("‹", color = AppTheme.colors.textPrimary, fontSize = 22.sp)
        }
        // weight(1f) gives the title the width left between the back button and the actions. Its
        // centre shifts when the share button appears or disappears.
        Row(
            Modifier.weight(1f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "预测详情",
                color = AppTheme.colors.textPrimary,
                fontSize = AppDimensions.fontMd,
                fontWeight = FontWeight.Medium
            )
            // The badge appears only after the detail arrives. A null predictType does not hide
            // it.
            state.detail?.let { d ->
                PredictTypeBadge(
                    Modifier.padding(start = AppDimensions.spacingSm),
                    d.predictType.orEmpty()
                )
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Share appears only once a detail is loaded and no load is in progress. The delete
            // action below has no such check, so it shows even while loading or with no detail.
            if (state.detail != null && !state.isLoading) {
                ShareButton(
                    style = ShareButtonStyle.PLAIN,
                    onClick = { state.showShareSheet = true }
                )
            }
            // This only raises the flag. The dialog that reads showDeleteDialog is shown
            // elsewhere.
            Box(
                Modifier
                    .width(40.dp)
                    .height(40.dp)
                    .background(AppColors.transparent, CircleShape)
                    .clickable(onClick = { state.showDeleteDialog = true }),
                contentAlignment = Alignment.Center
            ) {
                Text("🗑", fontSize = 18.sp)
            }
        }
    }
}
