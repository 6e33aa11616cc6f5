package com.jaltara.snapwhen.ui.page.complaint

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.ComplaintItem
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

@Composable
private fun InfoCard(
    title: String,
    content: @Composable () -> Unit
) {
    val colors = AppTheme.colors
    // Clipping before background keeps the fill inside the rounded corners. The border uses the
    // same radius.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppDimensions.radiusMd))
            .background(colors.bgCard)
            .border(0.5.dp, colors.divider, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(AppDimensions.spacingMd)
    ) {
        Text(
            text = title,
            color = colors.textSecondary,
            fontSize = AppDimensions.fontSm,
            modifier = Modifier.padding(bottom = AppDimensions.spacingSm)
        )
        content()
    }
}

@Composable
private fun InfoRow(
    label: String,
    value: String,
    valueColor: Color = AppTheme.colors.textPrimary
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = AppDimensions.spacingXs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 80dp label width lines up values across rows. A longer label wraps inside that
        // width.
        Text(
            text = label,
            modifier = Modifier.width(80.dp),
            color = AppTheme.colors.textSecondary,
            fontSize = AppDimensions.fontMd
        )
        Text(
            text = value,
            color = valueColor,
            fontSize = AppDimensions.fontMd
        )
    }
}

@Composable
private fun TargetSnapshotCard(detail: com.jaltara.snapwhen.data.model.ComplaintItem) {
    val snapshot = detail.targetSnapshot
    // A missing snapshot, a missing key or a JSON null all become "". Each value must be a JSON
    // primitive, because jsonPrimitive throws on an object or array.
    val title = snapshot?.get("title")?.jsonPrimitive?.contentOrNull.orEmpty()
    val nickname = snapshot?.get("nickname")?.jsonPrimitive?.contentOrNull.orEmpty()
    InfoCard(title = "被举报内容") {
        if (title.isNotEmpty()) {
            SnapshotRow(label = "标题：", value = title, maxLines = 2)
        }
        if (nickname.isNotEmpty()) {
            SnapshotRow(label = "作者：", value = nickname, maxLines = 1)
        }
        // The placeholder appears only when both fields are empty, so the card never renders with
        // an empty body.
        if (title.isEmpty() && nickname.isEmpty()) {
            Text(
                text = "（内容快照暂无摘要信息）",
                color = AppTheme.colors.textTertiary,
                fontSize = AppDimensions.fontSm
            )
        }
    }
}

@Composable
private fun SnapshotRow(label: String, value: String, maxLines: Int) {
    // Top alignment keeps the label level with the first line when a title wraps to two lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = AppDimensions.spacingXs),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            color = AppTheme.colors.textTertiary,
            fontSize = AppDimensions.fontSm
        )
        // weight(1f) gives the value only the width left after the label, so long text is cut with
        // an ellipsis instead of squeezing the label.
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.textPrimary,
            fontSize = AppDimensions.fontSm,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines
        )
    }
}
