package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.jaltara.snapwhen.R
import com.jaltara.snapwhen.domain.util.ContentBlock
import com.jaltara.snapwhen.domain.util.getLevelAccentColor
import com.jaltara.snapwhen.domain.util.getLevelTextColor
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 附件大图查看对话框 */
@Composable
fun AttachmentPreviewDialog(
    bitmap: androidx.compose.ui.graphics.ImageBitmap,
    onDismiss: () -> Unit
) {
    // Back press, an outside tap and the close button all call the same onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(AppDimensions.paddingMd)
                .clip(RoundedCornerShape(AppDimensions.radiusLg))
        ) {
            // The image is declared first so the close button declared after it is drawn on top
            // inside the Box.
            androidx.compose.foundation.Image(
                bitmap = bitmap,
                contentDescription = stringResource(R.string.cd_attachment_preview),
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                contentScale = ContentScale.FillWidth
            )
            
            // 关闭按钮
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(AppDimensions.spacingSm)
                    .clip(RoundedCornerShape(AppDimensions.radiusPill))
                    .background(androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.5f))
            ) {
                Text(
                    text = "✕",
                    color = androidx.compose.ui.graphics.Color.White
                )
            }
        }
    }
}

/** 时间线块：左侧时间、中间圆点与连接线、右侧标签 */
@Composable
private fun TimelineBlock(child: ContentBlock, borderColor: Color, dark: Boolean) {
    val colors = AppTheme.colors
    // Null timeline items render as an empty column rather than failing.
    val items = child.timelineItems ?: emptyList()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 2.dp)
            .padding(bottom = AppDimensions.spacingXs)
    ) {
        items.forEachIndexed { index, t ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // The fixed 46dp width keeps every row's dot column aligned whatever the time text
                // length. The end padding sits inside that width, so the text gets 46dp minus
                // spacingSm.
                Text(
                    text = t.time,
                    modifier = Modifier
                        .width(46.dp)
                        .padding(end = AppDimensions.spacingSm),
                    color = parseHexColor(getLevelTextColor(t.level, dark)),
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End
                )
                // This column is 14dp including its end padding. The 8dp dot is centred in what
                // remains.
                Column(
                    modifier = Modifier
                        .width(14.dp)
                        .padding(end = AppDimensions.spacingSm),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The 3dp top offset lines the dot up with the first text line. A 4dp radius
                    // on an 8dp box makes it a circle.
                    Box(
                        modifier = Modifier
                            .padding(top = 3.dp)
                            .size(8.dp)
                            .background(
                                parseHexColor(getLevelAccentColor(t.level)),
                                RoundedCornerShape(4.dp)
                            )
                    )
                    // 非最后一项时绘制连接线
                    if (index < items.size - 1) {
                        // The connector has a fixed 14dp height and does not stretch with the row.
                        // It bridges the gap only when the label stays on one or two lines.
                        Box(
                            modifier = Modifier
                                .padding(top = 2.dp)
                                .width(2.dp)
                                .height(14.dp)
                                .background(borderColor)
                        )
                    }
                }
                // The weight takes all width left after the fixed 46dp and 14dp columns, so long
                // labels wrap instead of pushing the row wider.
                Text(
                    text = t.label,
                    modifier = Modifier
                        .weight(1f)
                        .padding(top = 1.dp),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    lineHeight = 18.sp
                )
            }
        }
    }
}

/** 验证结果展示 */
@Composable
fun VerificationDisplay(data: Map<String, Any>) {
    // A missing or non-string status falls back to "unknown", which no branch below matches, so
    // the column renders empty.
    val status = data["status"] as? String ?: "unknown"
    val qrCode = data["qr_code"] as? String ?: ""
    val person = data["person"] as? String ?: ""

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // There is no else branch, so any status other than these three shows nothing.
        when (status) {
            "match" -> {
                Text(
                    text = "✅ √ 验证通过",
                    color = ProgressGreen,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
                // The shipment-check hint appears only when a QR code value is present.
                if (qrCode.isNotEmpty()) {
                    Text(
                        text = "货单辅助验证通过",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 9.sp
                    )
                }
            }
            "mismatch" -> {
                Text(
                    text = "✗ × 验证不通过",
                    color = GlassRed,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
                // The portrait-copy hint appears only when a person value is present.
                if (person.isNotEmpty()) {
                    Text(
                        text = "人像复刻",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 9.sp
                    )
                }
            }
            "missing" -> {
                Text(
                    text = "? 缺少货单",
                    color = Color(0xFFFFAB40),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/** 标注结果展示 */
@Composable
fun AnnotationDisplay(data: Map<String, Any>) {
    // A missing or non-list bbox is null here, and the string template then shows the literal word
    // null.
    val bbox = data["bbox"] as? List<*>
    val personId = data["person_id"] as? String ?: ""
    // A missing or non-boolean pose_match counts as false and shows the mismatch line.
    val poseMatch = data["pose_match"] as? Boolean ?: false

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(
            text = "边界框 $bbox",
            color = Color.White,
            fontSize = 10.sp,
            fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
        )
        if (personId.isNotEmpty()) {
            Text(
                text = "人物 ID $personId",
                color = ProgressGreen,
                fontSize = 10.sp
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = if (poseMatch) "Yes √ 动作比对一致" else "× 动作比对不匹配",
                color = if (poseMatch) ProgressGreen else GlassRed,
                fontSize = 10.sp
            )
        }
    }
}
