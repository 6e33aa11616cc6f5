package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Bottom sheet comparing the real shot with the prediction. While `isSavingArchive` is true it
 * cannot be dismissed, and save cannot be pressed again.
 */
@Composable
fun FeedbackCompareSheet(state: PredictionDetailState, onClose: () -> Unit, onRequestReplace: () -> Unit, onSaveFeedback: () -> Unit) {
    val c = AppTheme.colors
    val d = state.detail
    Box(Modifier.fillMaxSize()) {
        // The scrim stays visible above the sheet's 92% height, so tapping it closes the sheet. A
        // tap during a save is ignored, like the × button.
        Box(Modifier.fillMaxSize().background(ComponentScrim.darkHalf).clickable { if (!state.isSavingArchive) onClose() })
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().fillMaxHeight(0.92f)
                .clip(RoundedCornerShape(topStart = AppDimensions.radiusXl, topEnd = AppDimensions.radiusXl)).background(c.card),
            horizontalAlignment = Alignment.Start,
        ) {
            Box(Modifier.padding(start = AppDimensions.spacingLg, top = 10.dp).size(36.dp, 4.dp).clip(RoundedCornerShape(2.dp)).background(c.border))
            // 头部
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = AppDimensions.spacingLg).padding(top = 8.dp).height(44.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("实拍时刻", color = c.textPrimary, fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Medium)
                Spacer(Modifier.weight(1f))
                val status = d?.status
                // Delete appears only once a photo exists ("photo_uploaded" or "verified"). It
                // only raises a confirmation dialog flag and deletes nothing here.
                if (status == "photo_uploaded" || status == "verified") {
                    Row(modifier = Modifier.padding(end = 6.dp).clip(RoundedCornerShape(AppDimensions.radiusFull)).background(c.dangerBg)
                        .clickable { state.showDeletePhotoDialog = true }.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("🗑", fontSize = 12.sp); Text("删除", modifier = Modifier.padding(start = 4.dp), color = c.danger, fontSize = AppDimensions.fontSm)
                    }
                }
                // Replace also appears for "ai_advised", where Delete is hidden.
                if (status == "verified" || status == "ai_advised" || status == "photo_uploaded") {
                    // `!= false` treats a missing flag or missing detail as allowed. Only an
                    // explicit false shows the limit badge.
                    if (d?.canReplacePhoto != false) {
                        Row(modifier = Modifier.clip(RoundedCornerShape(AppDimensions.radiusFull)).background(c.primaryLighter)
                            .clickable { onRequestReplace() }.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text("↻", color = c.textOrange, fontSize = 12.sp); Text("更换", modifier = Modifier.padding(start = 4.dp), color = c.textOrange, fontSize = AppDimensions.fontSm)
                            // Remaining count is max minus used, for example max 3 and used 1
                            // gives "(2次剩余)". It is shown only when both numbers are present.
                            val maxUpload = d?.maxPhotoUploadCount; val used = d?.photoUploadCount
                            if (maxUpload != null && used != null) Text("(${maxUpload - used}次剩余)", modifier = Modifier.padding(start = 4.dp), color = c.textTertiary, fontSize = 10.sp)
                        }
                    } else {
                        Row(modifier = Modifier.clip(RoundedCornerShape(AppDimensions.radiusFull)).background(c.backgroundSecondary).padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.Top) {
                            Text("已达更换上限", color = c.textTertiary, fontSize = AppDimensions.fontSm)
                        }
                    }
                }
                Box(modifier = Modifier.padding(start = 8.dp).size(32.dp).clip(CircleShape).background(c.backgroundSecondary).clickable { if (!state.isSavingArchive) onClose() }, contentAlignment = Alignment.Center) {
                    Text("×", color = c.textTertiary, fontSize = 20.sp, fontWeight = FontWeight.Medium)
                }
            }
            // 位置副行
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = AppDimensions.spacingLg).padding(top = AppDimensions.spacingSm, bottom = AppDimensions.spacingMd)
                .clip(RoundedCornerShape(AppDimensions.radiusMd)).background(c.primaryLighter).padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("📍", fontSize = 13.sp)
                // The address is cut to one ellipsized line, so tapping it copies the full text
                // into the dialog state. A null address gives an empty string.
                Text(d?.address ?: "", modifier = Modifier.weight(1f).clickable { state.addressDialogText = d?.address ?: "" }, color = c.primaryDark, fontSize = AppDimensions.fontSm, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A missing `evaluateDate` is passed to `formatShortDate` as an empty string.
                Text(" · ${state.formatShortDate(d?.evaluateDate ?: "")}", color = c.primaryDark, fontSize = AppDimensions.fontSm, maxLines = 1)
            }
            // 内容滚动区
            Column(modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingMd, end = AppDimensions.spacingLg, bottom = AppDimensions.spacingLg),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingLg)) {
                // The scroll column takes all height left between the header and the CTA, so the
                // save button stays pinned at the bottom.
                ComparePhotoHero(state)
                FeedbackSection(state)
                Spacer(Modifier.height(AppDimensions.spacingSm))
            }
            // 底部 CTA
            if (d != null) {
                Row(modifier = Modifier.fillMaxWidth().padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingMd, end = AppDimensions.spacingLg, bottom = AppDimensions.spacingLg), verticalAlignment = Alignment.Top) {
                    Box(modifier = Modifier.weight(1f).height(48.dp).clip(RoundedCornerShape(AppDimensions.radiusLg))
                        .angledGradientBackground(135f, listOf(c.primaryLight to 0f, c.primary to 1f), RoundedCornerShape(AppDimensions.radiusLg))
                        .clickable(enabled = state.feedbackSentiment > 0 && !state.isSavingArchive) { onSaveFeedback() }, contentAlignment = Alignment.Center) {
                        // The label switches to a progress text during the save instead of showing
                        // a spinner.
                        Text(if (state.isSavingArchive) "正在记下..." else "✨ 留住这份追光", color = c.textInverse, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Medium)
                    }
                }
            }
        }
    }
}
