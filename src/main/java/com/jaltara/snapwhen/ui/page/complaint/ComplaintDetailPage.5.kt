package com.jaltara.snapwhen.ui.page.complaint

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.ComplaintItem
import com.jaltara.snapwhen.domain.util.isoToDateTimeText
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Builds the card that shows the handling result of a complaint and the time it was handled.
@Composable
private fun HandleResultCard(detail: ComplaintItem) {
    // The first padding sits outside the background and spaces the card from the content above;
    // the second sits inside it. Swapping the order changes which area gets the tinted rounded
    // fill.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(
                AppTheme.colors.primaryLighter,
                RoundedCornerShape(AppDimensions.radiusLg)
            )
            .padding(AppDimensions.cardPadding)
    ) {
        // 标题
        Row(
            modifier = Modifier.padding(bottom = AppDimensions.spacingSm)
        ) {
            Text(
                "\u2696",
                fontSize = AppDimensions.fontMd
            )
            Text(
                "处理结果",
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Medium,
                color = AppTheme.colors.primaryDark,
                modifier = Modifier.padding(start = AppDimensions.spacingXs)
            )
        }

        // 内容
        val result = detail.handleResult
        // Null and empty results both show the placeholder, so the card always has a body line;
        // whitespace-only text is shown as it is.
        if (!result.isNullOrEmpty()) {
            Text(
                result,
                fontSize = AppDimensions.fontBase,
                color = AppTheme.colors.textPrimary,
                lineHeight = 24.sp
            )
        } else {
            Text(
                "（处理结果说明暂未填写）",
                fontSize = AppDimensions.fontBase,
                color = AppTheme.colors.textTertiary
            )
        }

        // 处理时间
        if (!detail.handledAt.isNullOrEmpty()) {
            // The whole time row is left out when handledAt is null or empty, so the label never
            // appears without a value.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingSm),
                horizontalArrangement = Arrangement.End
            ) {
                Text(
                    "处理时间：",
                    fontSize = AppDimensions.fontXs,
                    color = AppTheme.colors.textTertiary
                )
                // The elvis only gives the call a non-null String. The check above already
                // excludes null here.
                Text(
                    isoToDateTimeText(detail.handledAt ?: ""),
                    fontSize = AppDimensions.fontXs,
                    color = AppTheme.colors.textTertiary
                )
            }
        }
    }
}
