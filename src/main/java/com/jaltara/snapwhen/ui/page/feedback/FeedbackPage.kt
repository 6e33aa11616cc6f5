package com.jaltara.snapwhen.ui.page.feedback

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.coroutines.launch

private const val FEEDBACK_MIN_TITLE = 2
private const val FEEDBACK_MAX_TITLE = 50
private const val FEEDBACK_MIN_CONTENT = 10
private const val FEEDBACK_MAX_CONTENT = 500
private const val FEEDBACK_MAX_SCREENSHOTS = 3

/**
 * 建议反馈页：新建或编辑反馈，未登录时弹窗引导跳转登录页。
 *
 * @param feedbackId 编辑模式传入的反馈 id
 */
@Composable
fun FeedbackPage(feedbackId: String = "") {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on feedbackId, so opening a different id builds a fresh form state instead of reusing
    // the old one's fields.
    val state = remember(feedbackId) { FeedbackFormState(scope, context, feedbackId) }
    var showLoginDialog by remember { mutableStateOf(false) }

    // Reruns only when feedbackId changes, not on every recomposition, so edits typed after
    // loading are not overwritten.
    LaunchedEffect(feedbackId) {
        state.loadForEditIfNeeded()
    }

    // maxItems limits a single pick to FEEDBACK_MAX_SCREENSHOTS; onAdd only checks the screenshots
    // already held before launching.
    val picker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems = FEEDBACK_MAX_SCREENSHOTS),
    ) { uris: List<Uri> ->
        if (uris.isNotEmpty()) {
            state.uploadScreenshots(uris)
        }
    }

    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            // Clearing the message lets the same text show again later; while it stays set, an
            // identical message would not restart this effect.
            state.toastMessage = null
        }
    }

    ScaffoldBackground {
        Column(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .widthIn(max = AppDimensions.contentMaxWidth),
        ) {
            TopBar(
                title = if (state.editing) "编辑反馈" else "建议反馈",
                onBack = { AppNav.pop() },
                true,
                true,
                backgroundColor = AppTheme.colors.card,
            )

            // weight(1f) gives the form the remaining height, so it scrolls while SubmitBar stays
            // below it.
            Column(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = AppDimensions.spacingLg),
            ) {
                TypeSelection(selected = state.type, onSelect = { state.type = it })
                // The placeholder's 2-50 range mirrors FEEDBACK_MIN_TITLE and FEEDBACK_MAX_TITLE;
                // maxLength enforces only the upper bound.
                LabeledInput(
                    label = "标题", required = true,
                    value = state.title,
                    placeholder = "请输入反馈标题，2-50个字",
                    maxLength = FEEDBACK_MAX_TITLE,
                    singleLine = true,
                    onChange = { state.title = it },
                )
                ContentInput(value = state.content) { state.content = it }
                ScreenshotSection(
                    screenshots = state.screenshots,
                    uploading = state.uploading,
                    onAdd = {
                        if (state.screenshots.size >= FEEDBACK_MAX_SCREENSHOTS) {
                            // The 3 in this text must stay in step with FEEDBACK_MAX_SCREENSHOTS.
                            state.toastMessage = "最多上传3张截图"
                        } else {
                            picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        }
                    },
                    onRemove = { index -> state.removeScreenshot(index) },
                )
                LabeledInput(
                    label = "联系方式（选填）", required = false,
                    value = state.contact,
                    placeholder = "手机号或邮箱，方便我们回复您",
                    maxLength = 64,
                    singleLine = true,
                    onChange = { state.contact = it },
                )
                Spacer(Modifier.height(AppDimensions.spacingXl))
            }
            SubmitBar(
                editing = state.editing,
                submitting = state.submitting,
                savingDraft = state.savingDraft,
                onSaveDraft = {
                    scope.launch {
                        // 未登录时弹出登录引导
                        if (!AppStore.isLoggedIn.value) {
                            showLoginDialog = true
                        } else {
                            state.saveDraft()
                        }
                    }
                },
                onSubmit = {
                    scope.launch {
                        // 未登录时弹出登录引导
                        if (!AppStore.isLoggedIn.value) {
                            showLoginDialog = true
                        } else {
                            state.submit()
                        }
                    }
                },
            )
            // submittedId stays empty until a submit sets it, so the ID row is hidden before that.
            if (state.submittedId.isNotEmpty()) {
                Row(
                    Modifier.padding(
                        horizontal = AppDimensions.spacingLg,
                        vertical = AppDimensions.spacingSm,
                    ),
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Text("反馈ID：", color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontSm)
                    Text(state.submittedId, color = AppTheme.colors.textOrange, fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Medium)
                }
            }
        }
    }

    // 登录引导 dialog
    if (showLoginDialog) {
        // Shown only after a save or submit attempt while logged out; dismissing just closes it
        // and keeps the form contents.
        AlertDialog(
            onDismissRequest = { showLoginDialog = false },
            title = { Text("提示") },
            text = { Text("请先登录后再提交反馈") },
            confirmButton = {
                TextButton(onClick = { showLoginDialog = false; AppNav.push("Login") }) { Text("去登录") }
            },
            dismissButton = {
                TextButton(onClick = { showLoginDialog = false }) { Text("取消") }
            },
        )
    }
}
