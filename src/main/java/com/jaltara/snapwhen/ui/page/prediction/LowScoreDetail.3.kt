package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 加载中视图 */
@Composable
private fun LoadingView(
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colors

    // Centering depends on the caller's modifier supplying the size.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(40.dp),
            color = colors.primary
        )
        // The top padding keeps the label from touching the spinner.
        Text(
            text = "加载中...",
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm
        )
    }
}

/** 错误视图 */
@Composable
private fun ErrorView(
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colors

    // Centering only shows when the caller's modifier gives the column more room than its content.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The emoji stands in for an icon. Alpha 0.3 fades it behind the message, and sp sizing
        // makes it scale with the user's font setting.
        Text(
            text = "📋",
            modifier = Modifier.alpha(0.3f),
            fontSize = 48.sp
        )
        Text(
            text = "数据加载失败",
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm
        )
    }
}
