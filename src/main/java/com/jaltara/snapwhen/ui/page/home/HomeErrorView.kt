/*
 * Picks one of three home-page states from a string key and draws each as a centered column: a
 * general error with a reset action, a notice for a time past sunset that can move on to the next
 * day, and a confirmation step for a far-off date. HomeErrorView only dispatches. Each private
 * view takes just the text and callbacks its buttons need and keeps no state of its own. What
 * happens after a tap is left to the caller, because every button ends by calling a lambda that
 * was passed in.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import java.util.Calendar
import java.util.Date

/**
 * Every parameter has a default, so a bare call draws the general error with an empty message and
 * actions that do nothing.
 */
@Composable
fun HomeErrorView(
    viewType: String = "error",
    errorMsg: String = "",
    pastSunsetMsg: String = "",
    actionBtnText: String = "查看明日预测",
    onReset: () -> Unit = {},
    onCheckTomorrow: (Date) -> Unit = {},
    onContinuePredict: () -> Unit = {},
    onReselectDate: () -> Unit = {},
) {
    // Keys are matched as exact strings. Any value other than "farFuture" or "pastSunset",
    // including a misspelled key, falls through to ErrorView. errorMsg is used only there, and
    // pastSunsetMsg and actionBtnText reach only the past-sunset view.
    when (viewType) {
        "farFuture" -> FarFutureConfirmDialog(
            onContinuePredict = onContinuePredict,
            onReselectDate = onReselectDate,
        )
        "pastSunset" -> PastSunsetView(
            pastSunsetMsg = pastSunsetMsg,
            actionBtnText = actionBtnText,
            onReset = onReset,
            onCheckTomorrow = onCheckTomorrow,
        )
        else -> ErrorView(
            errorMsg = errorMsg,
            onReset = onReset,
        )
    }
}

/** 通用错误视图 */
@Composable
private fun ErrorView(
    errorMsg: String,
    onReset: () -> Unit,
) {
    // The palette is read once, so the message and button colors below come from the same palette.
    val colors = AppTheme.colors
    // A fixed 400dp height with centered arrangement keeps the icon, message and button centered
    // in a block the same size as the past-sunset view.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(400.dp)
            .padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("⚠️", fontSize = 48.sp)
        // An empty errorMsg still lays out a Text, so the spacing above the button does not
        // change.
        Text(
            text = errorMsg,
            modifier = Modifier.padding(top = AppDimensions.spacingLg),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontBase,
            textAlign = TextAlign.Center,
        )
        // The primary container with white content matches the main action in the other two views.
        Button(
            onClick = onReset,
            modifier = Modifier.padding(top = AppDimensions.spacingLg),
            shape = RoundedCornerShape(AppDimensions.radiusMd),
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.primary,
                contentColor = Color.White,
            ),
        ) {
        }
    }
}

/** 日落后错误视图 */
@Composable
private fun PastSunsetView(
    pastSunsetMsg: String,
    actionBtnText: String,
    onReset: () -> Unit,
    onCheckTomorrow: (Date) -> Unit,
) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(400.dp)
            .padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("🌅", fontSize = 48.sp)
        Text(
            text = pastSunsetMsg,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingLg),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontBase,
            textAlign = TextAlign.Center,
            lineHeight = 26.sp,
        )
        // The date is computed when the button is clicked, not when the view is composed, so a
        // screen left open past midnight still sends the day after the tap. For example, a tap at
        // 23:50 on the 5th sends the 6th at 23:50 in the device's default time zone, because the
        // time of day is kept rather than reset.
        Button(
            onClick = {
                val tomorrow = Calendar.getInstance().apply {
                    // Adding to DAY_OF_MONTH rolls over month and year boundaries, so the 31st of
                    // December becomes the 1st of January of the next year.
                    add(Calendar.DAY_OF_MONTH, 1)
                }.time
                onCheckTomorrow(tomorrow)
            },
            modifier = Modifier.padding(top = AppDimensions.spacingLg),
            shape = RoundedCornerShape(AppDimensions.radiusMd),
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.primary,
                contentColor = Color.White,
            ),
        ) {
            Text(actionBtnText, fontSize = AppDimensions.fontBase)
        }
        // A transparent container with secondary text color marks this as the lower-emphasis
        // action, and spacingSm places it closer to the primary button above it.
        Button(
            onClick = onReset,
            modifier = Modifier.padding(top = AppDimensions.spacingSm),
            shape = RoundedCornerShape(AppDimensions.radiusMd),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Transparent,
                contentColor = colors.textSecondary,
            ),
        ) {
        }
    }
}

/** 远期日期二次确认 */
@Composable
private fun FarFutureConfirmDialog(
    onContinuePredict: () -> Unit,
    onReselectDate: () -> Unit,
) {
    val colors = AppTheme.colors
    // This view is 380dp tall, which is 20dp shorter than the other two views.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(380.dp)
            .padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The smaller 36sp icon leaves room for the title and the longer body text below it.
        Text("⚠️", fontSize = 36.sp)
        Text(
            text = "预测日期较远",
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontLg,
            fontWeight = FontWeight.Bold,
        )
        // The seven-day limit appears only in this wording. The view never checks the date itself,
        // so the caller decides when to show this state.
        Text(
            text = "所选日期距今天超过7天，气象数据可能存在较大偏差，预测结果仅供参考。是否继续？",
            modifier = Modifier.padding(top = AppDimensions.spacingSm),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontBase,
            textAlign = TextAlign.Center,
        )

        // These are full-width 44dp buttons. Continuing only calls onContinuePredict, so any
        // prediction is run by the caller.
        Button(
            onClick = onContinuePredict,
            modifier = Modifier
                .padding(top = AppDimensions.spacingXl)
                .fillMaxWidth()
                .height(44.dp),
            shape = RoundedCornerShape(AppDimensions.radiusMd),
            colors = ButtonDefaults.buttonColors(containerColor = colors.primary, contentColor = Color.White),
        ) {
        }
        // Reselecting calls onReselectDate with no date, so going back to date selection is
        // handled entirely outside this view.
        Button(
            onClick = onReselectDate,
            modifier = Modifier
                .padding(top = AppDimensions.spacingSm)
                .fillMaxWidth()
                .height(44.dp),
            shape = RoundedCornerShape(AppDimensions.radiusMd),
            colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = colors.textSecondary),
        ) {
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun HomeErrorViewPreview() {
    SnapwhenTheme {
    }
}
