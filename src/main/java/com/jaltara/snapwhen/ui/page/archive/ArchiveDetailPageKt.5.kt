package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// ── 建议卡片内容块 ──

@Composable
private fun AdviceParamCardBlock(block: AdviceBlock) {
    val colors = AppTheme.colors
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
    ) {
        // When items is null the row renders with no children.
        block.items?.forEach { item ->
            Column(
                modifier = Modifier
                    .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
                    .padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // 参数标签
                Text(
                    text = item.label ?: item.param ?: "",
                    color = colors.textTertiary,
                    fontSize = 10.sp,
                )
                // 参数值
                Text(
                    text = item.value ?: "",
                    modifier = Modifier.padding(top = 2.dp),
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Bold,
                )
                // 补充说明
                val desc = item.desc
                // An absent or empty desc adds no line and no top padding.
                if (!desc.isNullOrEmpty()) {
                    Text(
                        text = desc,
                        modifier = Modifier.padding(top = 2.dp),
                        color = colors.textTertiary,
                        fontSize = 10.sp,
                    )
                }
            }
        }
    }
}

// ── 辅助函数 ──

/** 建议分区 ID → emoji */
private fun adviceSectionIcon(sectionId: String?): String = when (sectionId) {
    "overview" -> "\uD83D\uDCCB"
    "comparison" -> "\uD83D\uDCCA"
    "camera" -> "\uD83D\uDCF7"
    "location" -> "\uD83D\uDCCD"
    "summary" -> "\u2728"
    "composition" -> "\uD83C\uDFA8"
    else -> "\uD83D\uDCCC"
}

/** 要点 icon → emoji */
private fun adviceIconEmoji(icon: String?): String = when (icon) {
    "camera" -> "\uD83D\uDCF7"       // 📷
    "clock" -> "\uD83D\uDD50"        // 🕐
    "warning" -> "\u26A0\uFE0F"      // ⚠️
    "star" -> "\u2B50"               // ⭐
    else -> "\uD83D\uDCA1"           // 💡
}

/** 要点 level → 颜色 */
@Composable
private fun adviceLevelColor(level: String?) = when (level) {
    "success" -> AppTheme.colors.success
    "info" -> AppTheme.colors.info
    "warning" -> AppTheme.colors.warning
    "danger" -> AppTheme.colors.danger
    else -> AppTheme.colors.primary
}

/** reject 原因编码 → 中文标题 */
private fun archiveRejectTitle(reason: String): String = when (reason) {
    "not_sunset" -> "非日落主题"
    "not_sunrise" -> "非日出主题"
    "screenshot_or_webimage" -> "截图或网络图片"
    "date_mismatch" -> "拍摄日期不匹配"
    "no_photo" -> "未上传照片"
    "photo_locked" -> "照片已锁定"
    else -> "校验未通过"
}

/** 质量分 → 颜色 */
@Composable
private fun qualityScoreColor(score: Int) = when {
    // Branches are checked from the highest threshold down, so 88 and up is success and 72–87 is
    // warning. Reordering them would change which band wins.
    score >= 88 -> AppTheme.colors.success
    score >= 72 -> AppTheme.colors.warning
    else -> AppTheme.colors.textTertiary
}

/** 负 top 偏移：内容上移 value，并按同样高度缩减占位 */
private fun Modifier.negativeTop(value: Dp): Modifier =
    this.layout { measurable, constraints ->
        val p = measurable.measure(constraints)
        // The child is measured with the parent's constraints unchanged, so its own size is kept.
        // At density 2, a value of 8.dp gives shift = 16px.
        val shift = value.roundToPx()
        // The reported height is cut by shift, so a 100px child takes up 84px and the content
        // below moves up by the same amount.
        layout(p.width, p.height - shift) {
            // Placing at y = -shift draws the top shift pixels above this node's bounds. A
            // negative value would push the content down instead.
            p.place(0, -shift)
        }
    }

/** EXIF 校验标签 → 中文 */
private fun exifBadgeText(verified: Int): String = when (verified) {
    // Only codes 1–3 have their own text. Any other value, including 0, shows as pending.
    1 -> "原图直出"
    2 -> "EXIF 存疑"
    3 -> "非原图"
    else -> "待校验"
}

/**
 * Keep these codes in step with exifBadgeText so each badge's icon matches its text.
 */
private fun exifBadgeIcon(verified: Int): String = when (verified) {
    1 -> "\u2713"   // ✓
    2 -> "\u26A0"   // ⚠
    3 -> "\u2715"   // ✕
    else -> "\u23F3" // ⏳
}
