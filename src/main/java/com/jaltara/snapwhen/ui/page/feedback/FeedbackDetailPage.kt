/*
 * Shows one feedback record by id and lets the user delete it while it is still a draft.
 * FeedbackDetailPage owns a FeedbackDetailState and chooses among three bodies: a spinner while
 * state.loading, a retry view when no detail is present, or a scrolling stack of cards built from
 * the record. Toasts, the delete confirmation and the screenshot preview are driven by
 * state.toastMessage, the local showDelete flag and the local previewUrl. Each private composable
 * after the page draws one piece from a FeedbackRecord or from the shared state, so they hold no
 * state of their own.
 */
package com.jaltara.snapwhen.ui.page.feedback

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.FeedbackRecord
import com.jaltara.snapwhen.data.model.FeedbackStatusConfig
import com.jaltara.snapwhen.data.model.FeedbackTypeConfig
import com.jaltara.snapwhen.domain.util.isoToDateTimeText
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.component.PhotoPreviewDialog
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.parseColorToken

// ═══════════════════════════════════════
// 页面
// ═══════════════════════════════════════
@Composable
fun FeedbackDetailPage(feedbackId: String) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on feedbackId, so a different id builds a fresh state object while recomposition keeps
    // the same one; the scope passed in belongs to this composition.
    val state = remember(feedbackId) { FeedbackDetailState(scope, feedbackId) }
    var showDelete by remember { mutableStateOf(false) }
    var previewUrl by remember { mutableStateOf<String?>(null) }

    // Starts one load per feedbackId; if the id changes, the effect restarts and loads again.
    LaunchedEffect(feedbackId) { state.load() }

    // Keyed on the message text, so each distinct message toasts once. Setting it back to null
    // afterwards lets the same text toast again later.
    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
            state.toastMessage = null
        }
    }

    ScaffoldBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth)
        ) {
            TopBar("反馈详情", { AppNav.pop() }, true, true, AppTheme.colors.card)

            // Copied into a local val so the null check below can smart-cast it to a non-null
            // FeedbackRecord in the final branch.
            val detail = state.detail
            // Loading is checked first, so a spinner wins even when an older detail is present.
            // Only when loading is false and detail is null does the retry view appear, and its
            // button calls load again.
            if (state.loading) {
                // weight(1f) lets the spinner fill the height left under the top bar, which is
                // what centres it.
                DetailLoading(Modifier.fillMaxWidth().weight(1f))
            } else if (detail == null) {
                DetailError({ state.load() }, Modifier.fillMaxWidth().weight(1f))
            } else {
                // Weighted and scrollable, so long content scrolls inside the space below the top
                // bar while the top bar stays fixed.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(
                            start = AppDimensions.spacingLg,
                            top = AppDimensions.spacingLg,
                            end = AppDimensions.spacingLg,
                            bottom = AppDimensions.spacing2xl
                        )
                ) {
                    StatusBanner(detail)
                    DetailCard("详细描述") { DetailDescription(detail) }
                    // Optional sections are left out entirely when their field is empty rather
                    // than drawn as empty cards.
                    if (detail.screenshots.isNotEmpty()) {
                        DetailCard("截图") {
                            DetailScreenshots(detail) { previewUrl = it }
                        }
                    }
                    if (detail.contact.isNotEmpty()) {
                        DetailCard("联系方式") { DetailContact(detail) }
                    }
                    // The reply block uses its own tinted container instead of DetailCard, so it
                    // stands apart from the plain white cards above it.
                    if (detail.reply.isNotEmpty()) {
                        val c = AppTheme.colors
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = AppDimensions.spacingSm)
                                .background(c.primaryLighter, RoundedCornerShape(AppDimensions.radiusLg))
                                .padding(AppDimensions.cardPadding)
                        ) {
                            Row(Modifier.padding(bottom = AppDimensions.spacingSm)) {
                                Text("💬", fontSize = AppDimensions.fontMd)
                                Text("官方回复", Modifier.padding(start = AppDimensions.spacingXs), AppTheme.colors.primaryDark, AppDimensions.fontSm, fontWeight = FontWeight.Medium)
                            }
                            Text(detail.reply, color = AppTheme.colors.textPrimary, fontSize = AppDimensions.fontBase, lineHeight = 24.sp)
                            // The reply timestamp is formatted from the ISO string only when one
                            // exists and is right-aligned under the reply text.
                            if (detail.replyAt.isNotEmpty()) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(top = AppDimensions.spacingSm),
                                    horizontalArrangement = Arrangement.End
                                ) {
                                    Text(isoToDateTimeText(detail.replyAt), color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontXs)
                                }
                            }
                        }
                    }
                    // Drafts can still be edited or deleted
                    if (detail.status == "draft") {
                        // The check is an exact match on the status string "draft"; any other
                        // value hides both buttons.
                        Column(Modifier.padding(top = AppDimensions.spacingXl)) {
                            // Editing pushes the "Feedback" route with this record's id, so the
                            // form opens on the existing draft rather than a new one.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(44.dp)
                                    .background(AppTheme.colors.primary, RoundedCornerShape(AppDimensions.radiusLg))
                                    .clickable { AppNav.push("Feedback", mapOf("feedbackId" to detail.feedbackId)) },
                                contentAlignment = Alignment.Center
                            ) { Text("编辑反馈", color = AppTheme.colors.textInverse, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium) }

                            // Tapping only opens the confirmation dialog; deletion itself starts
                            // from that dialog. The label switches to the in-progress text while
                            // state.deleting is true.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = AppDimensions.spacingSm)
                                    .height(44.dp)
                                    .background(AppTheme.colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                                    .border(1.dp, AppTheme.colors.danger, RoundedCornerShape(AppDimensions.radiusLg))
                                    .clickable { showDelete = true },
                                contentAlignment = Alignment.Center
                            ) { Text(if (state.deleting) "删除中..." else "删除反馈", color = AppTheme.colors.danger, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium) }
                        }
                    }
                }
            }
        }
    }

    if (showDelete) {
        // Outside taps and back cannot close the dialog while a delete is running. The confirm
        // button closes the dialog first and then calls delete, passing pop as the callback that
        // leaves the page.
        AlertDialog(
            onDismissRequest = { if (!state.deleting) showDelete = false },
            confirmButton = {
                TextButton(onClick = { showDelete = false; state.delete { AppNav.pop() } }) {
                    DeleteConfirmLabel(state)
                }
            },
            dismissButton = { TextButton(onClick = { showDelete = false }) { DeleteDismissLabel() } },
            title = { DeleteDialogTitle() },
            text = { DeleteDialogText() }
        )
    }

    // Composed on every pass with previewUrl, or "" when it is null. Its dismiss callback resets
    // previewUrl to null, and a thumbnail tap sets it again.
    PhotoPreviewDialog(previewUrl ?: "") { previewUrl = null }
}

@Composable
private fun StatusBanner(detail: FeedbackRecord) {
    val c = AppTheme.colors
    val typeInfo = FeedbackTypeConfig.getInfo(detail.type)
    val info = FeedbackStatusConfig.getInfo(detail.status)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(c.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.cardPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .background(parseColorToken(typeInfo.iconBg), RoundedCornerShape(AppDimensions.radiusLg)),
            contentAlignment = Alignment.Center
        ) { Text(typeInfo.icon, fontSize = AppDimensions.fontLg) }

        Column(Modifier.weight(1f).padding(start = AppDimensions.spacingMd)) {
            Text(FeedbackTypeConfig.getLabel(detail.type), color = c.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
            Text(isoToDateTimeText(detail.createdAt), Modifier.padding(top = 2.dp), c.textTertiary, AppDimensions.fontSm)
        }
        Text(
            text = info.label,
            modifier = Modifier
                .background(parseColorToken(info.bgColor, c.backgroundSecondary), RoundedCornerShape(AppDimensions.radiusFull))
                .padding(horizontal = AppDimensions.spacingSm, vertical = 2.dp),
            color = parseColorToken(info.color, c.textSecondary),
            fontSize = AppDimensions.fontXs,
            fontWeight = FontWeight.Medium
        )
    }
}

@Composable
private fun DetailCard(title: String, content: @Composable () -> Unit) {
    val c = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(c.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.cardPadding)
    ) {
        Text(title, Modifier.padding(bottom = AppDimensions.spacingSm), c.textTertiary, AppDimensions.fontSm)
        content()
    }
}

@Composable
private fun DetailLoading(modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(Modifier.size(40.dp), color = AppTheme.colors.primary, strokeWidth = 3.dp)
        Text("加载中...", Modifier.padding(top = AppDimensions.spacingMd), AppTheme.colors.textTertiary, AppDimensions.fontSm)
    }
}

@Composable
private fun DetailError(onRetry: () -> Unit, modifier: Modifier = Modifier) {
    val c = AppTheme.colors
    Column(modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("😕", fontSize = 48.sp)
        Text("加载失败", Modifier.padding(top = AppDimensions.spacingMd), c.textSecondary, AppDimensions.fontBase, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 2)
        Spacer(Modifier.height(AppDimensions.spacingLg))
        Text(
            text = "重试",
            modifier = Modifier
                .background(c.card, RoundedCornerShape(AppDimensions.radiusLg))
                .border(1.dp, c.primary, RoundedCornerShape(AppDimensions.radiusLg))
                .clickable { onRetry() }
                .padding(horizontal = AppDimensions.spacingXl, vertical = AppDimensions.spacingSm),
            color = c.textOrange,
            fontSize = AppDimensions.fontBase
        )
    }
}

@Composable
private fun DetailDescription(detail: FeedbackRecord) {
    Text(detail.title, color = AppTheme.colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
    Text(detail.content, Modifier.padding(top = AppDimensions.spacingXs), AppTheme.colors.textPrimary, AppDimensions.fontBase, lineHeight = 24.sp)
}

// Up to three 80dp thumbnails in one row; a tap hands the URL to the preview.
@Composable
private fun DetailScreenshots(detail: FeedbackRecord, onPreview: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)) {
        detail.screenshots.forEach { url ->
            CachedImage(
                url = url,
                modifier = Modifier.size(80.dp).clip(RoundedCornerShape(AppDimensions.radiusLg)).clickable { onPreview(url) },
                contentScale = ContentScale.Crop,
            )
        }
    }
}

@Composable
private fun DetailContact(detail: FeedbackRecord) {
    Text(detail.contact, color = AppTheme.colors.textPrimary, fontSize = AppDimensions.fontBase)
}

@Composable
private fun DeleteConfirmLabel(state: FeedbackDetailState) {
    Text(if (state.deleting) "删除中..." else "删除", color = AppTheme.colors.danger)
}

@Composable
private fun DeleteDismissLabel() {
    Text("取消")
}

@Composable
private fun DeleteDialogTitle() {
    Text("删除反馈", fontSize = AppDimensions.fontLg, fontWeight = FontWeight.SemiBold)
}

@Composable
private fun DeleteDialogText() {
    Text("删除后无法恢复，确认删除该建议反馈？", fontSize = AppDimensions.fontBase)
}
