package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Loading and error placeholders for the archive detail page.

@Composable
private fun ArchiveDetailLoading() {
    // fillMaxSize with both centred arrangements keeps the spinner and label in the middle of the
    // page.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(32.dp),
            color = AppTheme.colors.primary,
            strokeWidth = 3.dp,
        )
        Text(
            text = "加载中...",
            modifier = Modifier.padding(top = 12.dp),
            color = AppTheme.colors.textTertiary,
            fontSize = AppDimensions.fontSm,
        )
    }
}

/**
 * A missing record and a failed load share this one screen; the only action offered is popping
 * back through AppNav.
 */
@Composable
private fun ArchiveDetailError() {
    val c = AppTheme.colors
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = "📭", fontSize = 48.sp)
        Text(
            text = "记录不存在或加载失败",
            modifier = Modifier.padding(top = 12.dp),
            color = c.textSecondary,
            fontSize = AppDimensions.fontBase,
        )
        // clickable comes before padding, so the 8dp top gap is inside the tap target; swapping
        // the two would shrink the target to the text alone.
        Text(
            text = "点击返回",
            modifier = Modifier
                .clickable { AppNav.pop() }
                .padding(top = 8.dp),
            color = c.textOrange,
            fontSize = AppDimensions.fontSm,
        )
    }
}
