package com.jaltara.snapwhen.ui.page.complaint

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 加载状态视图 */
@Composable
private fun ComplaintDetailLoading(modifier: Modifier = Modifier) {
    // Centering only shows when the caller's modifier gives the column more room than its content,
    // e.g. fillMaxSize. Otherwise the column just wraps its children.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(40.dp),
            color = AppTheme.colors.primary,
            strokeWidth = 3.dp
        )
        Text(
            text = "加载中...",
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
            color = AppTheme.colors.textTertiary,
            fontSize = AppDimensions.fontSm
        )
    }
}

/** 错误状态视图 */
@Composable
private fun ComplaintDetailError(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colors
    
    // As in the loading view, the caller's modifier sets the area the content is centered in.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "😕", fontSize = 48.sp)
        Text(
            text = "加载失败",
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontBase,
            textAlign = TextAlign.Center
        )
        // Modifier order matters here. The top padding sits outside the background, so the gap
        // above the button is neither drawn nor clickable. Clickable comes before the inner
        // padding, so taps anywhere in the bordered box count, padding included.
        Text(
            text = "重试",
            modifier = Modifier
                .padding(top = AppDimensions.spacingLg)
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                .border(1.dp, colors.primary, RoundedCornerShape(AppDimensions.radiusLg))
                .clickable(onClick = onRetry)
                .padding(horizontal = AppDimensions.spacingXl, vertical = AppDimensions.spacingSm),
            color = colors.textOrange,
            fontSize = AppDimensions.fontBase
        )
    }
}
