/*
 * Renders a screen for reporting a spot and collecting its reason, description and up to three
 * evidence images, all held in one SpotComplaintState that the private card composables read and
 * write. Picked images go to state.uploadEvidence, and the reason and text fields assign straight
 * into the state. A submit tap runs checkLoginThenSubmit, which either raises the login dialog or
 * submits. The page reacts to two state fields: a non-null toastMessage is shown and then cleared,
 * and submitSucceeded becoming true opens a dialog. From that dialog the user either hides the
 * spot locally or just leaves, and both choices pop the page.
 */
package com.jaltara.snapwhen.ui.page.spot

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.height
import com.jaltara.snapwhen.data.model.COMPLAINT_REASON_OPTIONS
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import com.jaltara.snapwhen.domain.util.CosImageUrl
import com.jaltara.snapwhen.ui.component.CachedImage
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

/**
 * Upper bound for the description, applied in ContentCard's onValueChange.
 */
private const val MAX_CONTENT_LENGTH = 500
private const val MIN_CONTENT_FOR_OTHER = 10
/**
 * Used three ways: as the picker's per-pick maxItems, to hide the add box once three images are
 * attached, and in the onAdd guard.
 */
private const val MAX_EVIDENCE = 3

/* ════════════════ 入口页面 ════════════════ */

@Composable
fun SpotComplaintPage(spotId: Long, spotTitle: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on spotId, so the same state survives recompositions and a new one is built only when
    // spotId changes. The context is attached once, at creation, so the state keeps the context
    // from the composition that built it.
    val state = remember(spotId) { SpotComplaintState(spotId, scope).also { it.context = context } }

    val showLoginDialog = remember { mutableStateOf(false) }
    val showBlockDialog = remember { mutableStateOf(false) }

    // Runs on first composition and again whenever spotId changes. For an id of zero or below it
    // shows a toast and pops the page, but the page body still composes underneath until
    // navigation removes it.
    LaunchedEffect(spotId) {
        if (spotId <= 0) { Toast.makeText(context, "内容信息异常", Toast.LENGTH_SHORT).show(); AppNav.pop(); return@LaunchedEffect }
    }

    // 证据图片选择器
    val picker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems = MAX_EVIDENCE),
    ) { uris ->
        if (uris.isNotEmpty()) state.uploadEvidence(uris)
    }

    // Keying the effect on the message text fires one toast per distinct message. Resetting
    // toastMessage to null afterwards lets the same text trigger a toast again later.
    val msg = state.toastMessage
    if (msg != null) {
        LaunchedEffect(msg) { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show(); state.toastMessage = null }
    }
    // Only an explicit true opens the dialog; null and false leave it closed. Because the effect
    // is keyed on the value, a state that stays true does not reopen the dialog after it is
    // dismissed.
    LaunchedEffect(state.submitSucceeded) {
        if (state.submitSucceeded == true) { showBlockDialog.value = true }
    }

    ScaffoldBackground {
        // wrapContentWidth lets the column be narrower than the screen and centres it, and widthIn
        // then caps it at contentMaxWidth. The effect is a centred column on wide screens and full
        // width on phones.
        Column(modifier = Modifier.fillMaxSize().systemBarsPadding().wrapContentWidth().widthIn(max = AppDimensions.contentMaxWidth)) {
            // ── 页头 ──
            ComplaintHeader()

            // ── 可滚动内容 ──
            Column(
                modifier = Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())
                    .padding(start = 20.dp, end = 20.dp, bottom = 20.dp),
            ) {
                // 被举报对象卡片
                TargetCard(spotTitle)
                // 举报理由
                ReasonCard(state = state)
                // 补充说明
                ContentCard(state = state)
                // 证据材料
                EvidenceCard(state = state, onAdd = {
                    if (state.evidenceUrls.size >= MAX_EVIDENCE) { state.toastMessage = "最多3张" } else { picker.launch(PickVisualMediaRequest(mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly)) }
                })

                // 提示文案
                Text("提交后我们将在24小时内核实处理。若涉及违法违规等内容，请及时举报。", fontSize = AppDimensions.fontXs, color = AppTheme.colors.textTertiary, lineHeight = 18.sp, modifier = Modifier.padding(start = 4.dp, top = 12.dp, end = 4.dp))
            }

            // 提交按钮
            SubmitBar(
                state.submitting,
                state.canSubmit(),
                {
                    // The launch uses the page's composition scope, so a login check or submit
                    // still in flight is cancelled if the page leaves composition.
                    scope.launch {
                        // Login is checked on every tap, right before submitting. Logged out, the
                        // request is never built and only the login prompt shows.
                        checkLoginThenSubmit(state, showLoginDialog)
                    }
                },
            )
        }
    }

    // 登录拦截
    if (showLoginDialog.value) {
        // Confirming hides the dialog before pushing the "Login" route, so the dialog is already
        // closed when the user comes back. Dismissing or cancelling only hides it and leaves the
        // form as it was.
        AlertDialog(
            onDismissRequest = { showLoginDialog.value = false },
            confirmButton = { TextButton(onClick = { showLoginDialog.value = false; AppNav.push("Login") }) { Text("去登录", color = AppTheme.colors.textAccent) } },
            dismissButton = { TextButton(onClick = { showLoginDialog.value = false }) { Text("取消", color = AppTheme.colors.textTertiary) } },
            title = { Text("请先登录") },
            text = { Text("举报需要登录后才能提交，是否前往登录？") },
        )
    }

    // 提交成功 → 二次确认屏蔽
    if (showBlockDialog.value) {
        // onDismissRequest does nothing, so tapping outside the dialog or pressing back cannot
        // close it. The user must pick one of the buttons. Both buttons pop the page, and only the
        // confirm button also calls SnapwhenAppState.blockSpotLocally(spotId) before leaving.
        AlertDialog(
            onDismissRequest = { /* 不可取消 */ },
            confirmButton = {
                TextButton(onClick = {
                    showBlockDialog.value = false
                    SnapwhenAppState.blockSpotLocally(spotId)
                    Toast.makeText(context, "举报已提交，内容已隐藏", Toast.LENGTH_SHORT).show()
                    AppNav.pop()
                }) { Text("隐藏Ta", color = AppTheme.colors.textAccent) }
            },
            dismissButton = {
                TextButton(onClick = {
                    showBlockDialog.value = false
                    Toast.makeText(context, "举报已提交，我们会在24小时内核实处理", Toast.LENGTH_SHORT).show()
                    AppNav.pop()
                }) { Text("不需要", color = AppTheme.colors.textTertiary) }
            },
            title = { Text("举报已提交") },
            text = { Text("我们将在24小时内核实处理。\n您可以同时隐藏此内容，避免再次看到。") },
        )
    }
}

/**
 * Top bar with a text arrow that pops navigation and the page title. It takes no state, so it
 * recomposes only when the theme changes.
 */
@Composable
private fun ComplaintHeader() {
    val colors = AppTheme.colors

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = "←",
            modifier = Modifier.clickable { AppNav.pop() },
            color = colors.textPrimary,
            fontSize = 22.sp,
        )
        Text(
            text = "举报该内容",
            modifier = Modifier.padding(start = 16.dp),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontLg,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Shows a fixed label followed by the reported spot's title. The title takes the remaining width
 * through weight and is clipped to one line with an ellipsis, so a long title cannot push the
 * label out or grow the card.
 */
@Composable
private fun TargetCard(spotTitle: String) {
    val colors = AppTheme.colors

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = "被举报内容",
            color = colors.textSecondary,
            fontSize = AppDimensions.fontBase,
        )
        Text(
            text = spotTitle,
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontBase,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

// Lays out the complaint-type heading and one clickable row per reason,
// marking the selected one.
@Composable
private fun ReasonCard(state: SpotComplaintState) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(16.dp),
    ) {
        Text("举报类型", fontSize = AppDimensions.fontBase, color = colors.textSecondary, modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp))
        // Each option is destructured into a code and a label. The code is what gets stored in
        // state.selectedReason, and the label is only displayed.
        COMPLAINT_REASON_OPTIONS.forEach { (code, label) ->
            val selected = state.selectedReason == code
            // Tapping a row assigns its code. Tapping the row that is already selected assigns the
            // same code again, so this card offers no way to clear the selection.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .clickable { state.selectedReason = code },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(label, fontSize = AppDimensions.fontBase, color = if (selected) colors.primary else colors.textPrimary, modifier = Modifier.weight(1f))
                if (selected) Text("\u2713", fontSize = AppDimensions.fontMd, color = colors.textOrange)
            }
        }
    }
}

/**
 * Shows attached images as 88dp thumbnails, each with a remove button, and below them an add box
 * while fewer than three are attached. The add box calls the page's onAdd lambda, which opens the
 * image-only picker.
 */
@Composable
private fun EvidenceCard(state: SpotComplaintState, onAdd: () -> Unit) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(16.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("证据截图", color = colors.textSecondary, fontSize = AppDimensions.fontBase)
            Text("（选填，最多3张）", modifier = Modifier.padding(start = 4.dp), color = colors.textTertiary, fontSize = AppDimensions.fontXs)
        }
        if (state.evidenceUrls.isNotEmpty()) {
            Row(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The remove button passes the position this item had when it was composed.
                // Removing the first of three images, for example, shifts the other two down to
                // indices 0 and 1 on the next composition.
                state.evidenceUrls.forEachIndexed { index, url ->
                    Box(modifier = Modifier.size(88.dp).clip(RoundedCornerShape(AppDimensions.radiusMd))) {
                        // The stored url goes through CosImageUrl.buildWebp with width 440 before
                        // CachedImage loads it, and the image is cropped to fill the square box.
                        CachedImage(url = CosImageUrl.buildWebp(url, width = 440), modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                        Box(
                            modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).size(20.dp).background(Color(0x60000000), RoundedCornerShape(10.dp)).clickable { state.removeEvidence(index) },
                            contentAlignment = Alignment.Center
                        ) { Text("✕", color = Color.White, fontSize = AppDimensions.fontXs) }
                    }
                }
            }
        }
        // Once three urls are attached the add box disappears entirely. While an upload runs it
        // stays visible but is not clickable, which stops a second picker from opening mid-upload.
        if (state.evidenceUrls.size < MAX_EVIDENCE) {
            Box(
                modifier = Modifier.fillMaxWidth().height(40.dp).background(colors.background, RoundedCornerShape(AppDimensions.radiusMd)).clickable(enabled = !state.uploading, onClick = onAdd),
                contentAlignment = Alignment.Center
            ) {
                if (state.uploading) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = colors.textTertiary, strokeWidth = 1.5.dp)
                        Text("上传中...", color = colors.textSecondary, fontSize = AppDimensions.fontBase)
                    }
                } else {
                    Text("+ 添加截图", color = colors.textSecondary, fontSize = AppDimensions.fontBase)
                }
            }
        }
    }
}

// The bottom action bar: its button shows a submitting or submit label and is
// clickable only when the form is enabled and not already submitting.
@Composable
private fun SubmitBar(submitting: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val colors = AppTheme.colors
    Box(
        Modifier
            .fillMaxWidth()
            .background(colors.card)
            .padding(20.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Colour and clickability follow separate rules. With enabled=false and submitting=false
        // the button is grey and inert. With submitting=true it keeps the primary colour but is
        // still inert. Only enabled=true with submitting=false gives a primary-coloured button
        // that accepts taps.
        Box(
            Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(
                    if (!enabled && !submitting) colors.textTertiary else colors.primary,
                    RoundedCornerShape(AppDimensions.radiusFull),
                )
                .clickable(enabled = enabled && !submitting, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                if (submitting) "提交中..." else "提交举报",
                color = Color.White,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

// The card that holds the complaint description field, with its heading,
// hint text, the editable text area and a character counter.

@Composable
private fun ContentCard(state: SpotComplaintState) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(16.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("举报描述", color = colors.textSecondary, fontSize = AppDimensions.fontBase)
            // "OTHER" switches the hint and the placeholder to the required wording. This card
            // only changes the labels and enforces no minimum length itself.
            val isOther = state.selectedReason == "OTHER"
            Text(
                text = if (isOther) "（必填，不少于10字）" else "（选填）",
                color = if (isOther) colors.danger else colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                modifier = Modifier.padding(start = 4.dp),
            )
        }

        TextField(
            value = state.content,
            onValueChange = {
                // Input beyond 500 characters is ignored
                if (it.length <= MAX_CONTENT_LENGTH) {
                    // Each proposed value is accepted or dropped as a whole. With 498 characters
                    // already entered, a paste that would make 503 is discarded entirely, and the
                    // content stays at 498 rather than being trimmed to 500.
                    state.content = it
                }
            },
            modifier = Modifier.fillMaxWidth().height(140.dp),
            placeholder = {
                Text(
                    text = if (state.selectedReason == "OTHER") "请详细描述举报原因（10-500字）" else "补充描述便于我们核实（选填，上限500字）",
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontBase,
                )
            },
            textStyle = TextStyle(color = colors.textPrimary, fontSize = AppDimensions.fontBase),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = colors.background,
                unfocusedContainerColor = colors.background,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
            shape = RoundedCornerShape(AppDimensions.radiusMd),
        )

        // Counts the characters currently held in state.content. Because the field rejects longer
        // input, text typed here keeps the count at 500 or below.
        Text(
            text = "${state.content.length}/500",
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            textAlign = TextAlign.End,
            fontSize = AppDimensions.fontXs,
            color = colors.textTertiary,
        )
    }
}
