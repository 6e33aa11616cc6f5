/*
 * Renders the appeal form for one complaint: a card with the complaint ID and, when a complaint
 * with a non-empty disposal is present, that disposal; a reason text field; an evidence-screenshot
 * picker; and a submit bar pinned to the bottom. All form data lives in one AppealSubmitState
 * created per complaintId. The page reads that state's fields for display and writes back through
 * property assignments or its uploadEvidence and removeEvidence methods. The three private cards
 * hold no state: they take values and callbacks, so every edit flows back through the page into
 * that shared object. Submitting goes through checkLoginAndSubmit, which also receives the flag
 * that opens the login dialog.
 */
package com.jaltara.snapwhen.ui.page.appeal

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.ComplaintItem
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.coroutines.launch

/**
 * These limits are shared by the page and the cards: the character bounds show in the reason hint
 * and counter, and the evidence maximum caps each picker launch and hides the add button once
 * reached.
 */
private const val APPEAL_MIN_CONTENT = 10
private const val APPEAL_MAX_CONTENT = 500
private const val APPEAL_MAX_EVIDENCE = 3

@Composable
fun AppealSubmitPage(complaintId: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keying remember on complaintId builds a fresh state, with the current scope and context,
    // whenever the ID changes, so one complaint's draft never carries over to another.
    val state = remember(complaintId) { AppealSubmitState(scope, context, complaintId) }
    val showLogin = remember { mutableStateOf(false) }

    // The effect runs init once for each complaintId, after the state for that ID exists;
    // recompositions alone do not rerun it.
    LaunchedEffect(complaintId) { state.init() }

    // The picker returns an empty list when the user cancels, and that case is ignored. Each
    // launch allows at most APPEAL_MAX_EVIDENCE images, whatever is already attached.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(APPEAL_MAX_EVIDENCE),
    ) { uris -> if (uris.isNotEmpty()) state.uploadEvidence(uris) }

    // Keyed on the message text, the effect shows the toast once and then clears the field, so a
    // later identical message is non-null again and shows again.
    state.toastMessage?.let { msg -> LaunchedEffect(msg) { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show(); state.toastMessage = null } }

    ScaffoldBackground {
        // wrapContentWidth followed by widthIn centres the content and caps its width on wide
        // screens, while fillMaxSize still lets the background span the whole window.
        Column(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth),
        ) {
            TopBar("提交申诉", { AppNav.pop() }, true, true, AppTheme.colors.card)

            // weight(1f) gives the scrolling area only the height left after the top bar and the
            // submit bar, so the submit bar stays visible however long the form grows.
            Column(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = AppDimensions.spacingLg),
            ) {
                // s is only a short alias for state, used inside the card callbacks.
                val s = state
                RelatedComplaintCard(complaintId, s.complaint)
                AppealCard(s.content) { s.content = it }
                EvidenceCard(
                    urls = s.evidenceUrls,
                    uploading = s.uploading,
                    onAdd = {
                        if (s.evidenceUrls.size >= APPEAL_MAX_EVIDENCE) s.toastMessage = "最多${APPEAL_MAX_EVIDENCE}张"
                        else picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    },
                    onRemove = { s.removeEvidence(it) },
                )
                Text(
                    "提交后我们将在3个工作日内完成复核。如申诉成立，将撤销或调整相关处置。",
                    modifier = Modifier.padding(
                        top = AppDimensions.spacingSm,
                        start = AppDimensions.spacingXs,
                        end = AppDimensions.spacingXs,
                    ),
                    color = AppTheme.colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    lineHeight = 18.sp,
                )
            }

            Box(
                Modifier
                    .fillMaxWidth()
                    .background(AppTheme.colors.card)
                    .padding(AppDimensions.spacingLg),
            ) {
                // canSubmit drives both the button colour and whether the click is accepted, so a
                // disabled button cannot start a submission.
                val enabled = state.canSubmit()
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(
                        if (enabled) AppTheme.colors.primary else AppTheme.colors.textTertiary,
                            RoundedCornerShape(AppDimensions.radiusFull),
                        )
                        .clickable(enabled) { scope.launch { checkLoginAndSubmit(state, showLogin) } },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        if (state.submitting) "提交中..." else "提交申诉",
                        color = AppTheme.colors.textInverse,
                        fontSize = AppDimensions.fontBase,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }

    // The dialog shows whenever showLogin is true; its flag is passed to checkLoginAndSubmit, and
    // every button or dismiss action clears it.
    if (showLogin.value) {
        AlertDialog(
            onDismissRequest = { showLogin.value = false },
            confirmButton = { TextButton(onClick = { showLogin.value = false; AppNav.push("Login") }) { Text("去登录") } },
            dismissButton = { TextButton(onClick = { showLogin.value = false }) { Text("取消") } },
            title = { Text("提示") },
            text = { Text("请先登录后再提交申诉") },
        )
    }
}

/**
 * Shows the complaint ID at once from the argument, even while complaint is still null.
 */
@Composable
private fun RelatedComplaintCard(complaintId: String, complaint: ComplaintItem?) {
    val c = AppTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingMd)
            .background(c.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.cardPadding),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("关联举报", color = c.textSecondary, fontSize = AppDimensions.fontBase)
            Text(
                complaintId,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingSm),
                color = c.textOrange,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The divider and the disposal row appear only when the complaint is present and its
        // disposal is non-empty. Otherwise the card holds only the ID row.
        complaint?.disposal?.takeIf { it.isNotEmpty() }?.let {
            Box(Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm).height(1.dp).background(c.divider))
            Row(modifier = Modifier.padding(top = AppDimensions.spacingSm), verticalAlignment = Alignment.Top) {
                Text("原处置：", color = c.textTertiary, fontSize = AppDimensions.fontSm)
                Text(it, modifier = Modifier.weight(1f), color = c.textSecondary, fontSize = AppDimensions.fontSm)
            }
        }
    }
}

@Composable
private fun AppealCard(content: String, onChange: (String) -> Unit) {
    val c = AppTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(c.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.cardPadding),
    ) {
        Row(Modifier.padding(bottom = AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically) {
            Text("申诉理由", color = c.textSecondary, fontSize = AppDimensions.fontBase)
            Text(
                "（必填，${APPEAL_MIN_CONTENT}-${APPEAL_MAX_CONTENT}字）",
                modifier = Modifier.padding(start = AppDimensions.spacingXs),
                color = c.danger,
                fontSize = AppDimensions.fontXs,
            )
        }
        // The Box stacks the placeholder and the field at the top-left, so the hint sits
        // underneath the cursor until the first character is typed.
        Box(
            Modifier
                .fillMaxWidth()
                .height(140.dp)
                .background(c.background, RoundedCornerShape(AppDimensions.radiusMd))
                .padding(AppDimensions.spacingMd),
            contentAlignment = Alignment.TopStart,
        ) {
            if (content.isEmpty()) Text("请详细说明您的申诉理由，至少${APPEAL_MIN_CONTENT}个字...", color = c.textTertiary, fontSize = AppDimensions.fontBase)
            BasicTextField(
                value = content,
                onValueChange = { if (it.length <= APPEAL_MAX_CONTENT) onChange(it) },
                modifier = Modifier.fillMaxSize(),
                textStyle = TextStyle(color = c.textPrimary, fontSize = AppDimensions.fontBase, lineHeight = 22.sp),
            )
        }
        // The counter reads the current length only; the 10-character minimum is not shown here,
        // but the page applies it through canSubmit.
        Text(
            "${content.length}/${APPEAL_MAX_CONTENT}",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingXs),
            color = c.textTertiary,
            fontSize = AppDimensions.fontXs,
        )
    }
}

@Composable
private fun EvidenceCard(urls: List<String>, uploading: Boolean, onAdd: () -> Unit, onRemove: (Int) -> Unit) {
    val c = AppTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(c.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.cardPadding),
    ) {
        Row(Modifier.padding(bottom = AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically) {
            Text("证据截图", color = c.textSecondary, fontSize = AppDimensions.fontBase)
            Text(
                "（选填，最多${APPEAL_MAX_EVIDENCE}张）",
                modifier = Modifier.padding(start = AppDimensions.spacingXs),
                color = c.textTertiary,
                fontSize = AppDimensions.fontXs,
            )
        }
        if (urls.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingSm),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                // Each index i is captured per thumbnail, so tapping a remove button removes that
                // position in the list as it was when drawn.
                urls.forEachIndexed { i, url ->
                    Box(Modifier.size(88.dp)) {
                        CachedImage(url, Modifier.fillMaxSize().clip(RoundedCornerShape(AppDimensions.radiusMd)), contentScale = ContentScale.Crop)
                        // The small dark circle is overlaid at the top-right corner of the
                        // thumbnail and acts as that image's remove button.
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(4.dp)
                                .size(20.dp)
                                .background(Color(0x60000000), RoundedCornerShape(10.dp))
                                .clickable { onRemove(i) },
                            contentAlignment = Alignment.Center,
                        ) { Text("×", color = Color.White, fontSize = AppDimensions.fontMd) }
                    }
                }
            }
        }
        // At the limit, for example three images when the maximum is three, the add button is not
        // drawn at all.
        if (urls.size < APPEAL_MAX_EVIDENCE) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .background(c.background, RoundedCornerShape(AppDimensions.radiusMd))
                    .clickable(enabled = !uploading) { onAdd() },
                contentAlignment = Alignment.Center,
            ) { Text(if (uploading) "上传中..." else "+ 添加截图", color = c.textSecondary, fontSize = AppDimensions.fontBase) }
        }
    }
}
