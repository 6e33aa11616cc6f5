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

private const val MAX_CONTENT_LENGTH = 500
private const val MIN_CONTENT_FOR_OTHER = 10
/**
 * This caps both the picker's selection and the add guard, which refuses once three images are
 * already held.
 */
private const val MAX_EVIDENCE = 3

/* ════════════════ 入口页面 ════════════════ */

@Composable
fun SpotComplaintPage(spotId: Long, spotTitle: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // State is rebuilt only when spotId changes. Its work runs on the page's composition scope,
    // which is cancelled when the page leaves composition.
    val state = remember(spotId) { SpotComplaintState(spotId, scope) }

    val showLoginDialog = remember { mutableStateOf(false) }
    val showBlockDialog = remember { mutableStateOf(false) }

    LaunchedEffect(spotId) {
        // A spotId of zero or below cannot be reported, so the page closes at once.
        if (spotId <= 0) { Toast.makeText(context, "内容信息异常", Toast.LENGTH_SHORT).show(); AppNav.pop(); return@LaunchedEffect }
    }

    // 证据图片选择器
    val picker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems = MAX_EVIDENCE),
    ) { uris ->
        if (uris.isNotEmpty()) state.uploadEvidence(uris)
    }

    // The effect is keyed on the message text and clears it once shown. Clearing to null drops the
    // effect from composition, so the same text can be toasted again later.
    val msg = state.toastMessage
    if (msg != null) {
        LaunchedEffect(msg) { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show(); state.toastMessage = null }
    }
    // Only true opens the block dialog. Null or false leave it closed.
    LaunchedEffect(state.submitSucceeded) {
        if (state.submitSucceeded == true) { showBlockDialog.value = true }
    }

    ScaffoldBackground {
        Column(modifier = Modifier.fillMaxSize().systemBarsPadding().widthIn(max = AppDimensions.contentMaxWidth)) {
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
                    scope.launch {
                        // Login is checked on every tap, right before submitting. With no user id
                        // the request is never built and only the login prompt shows.
                        val uid = AuthManager.getInstance().requireLogin()
                        if (uid == null) { showLoginDialog.value = true; return@launch }
                        state.doSubmit(state.buildDetail())
                    }
                },
            )
        }
    }

    // 登录拦截
    if (showLoginDialog.value) {
        AlertDialog(
            onDismissRequest = { showLoginDialog.value = false },
            confirmButton = { TextButton(onClick = { showLoginDialog.value = false; AppNav.push("Login") }) { Text("去登录", color = AppTheme.colors.accent) } },
            dismissButton = { TextButton(onClick = { showLoginDialog.value = false }) { Text("取消", color = AppTheme.colors.textTertiary) } },
            title = { Text("请先登录") },
            text = { Text("举报需要登录后才能提交，是否前往登录？") },
        )
    }

    // 提交成功 → 二次确认屏蔽
    if (showBlockDialog.value) {
        // The dismiss handler does nothing, so back presses and outside taps cannot close this
        // dialog. The user must choose hide or not, and both choices leave the page.
        AlertDialog(
            onDismissRequest = { /* 不可取消 */ },
            confirmButton = {
                TextButton(onClick = {
                    showBlockDialog.value = false
                    SnapwhenAppState.blockSpotLocally(spotId)
                    Toast.makeText(context, "举报已提交，内容已隐藏", Toast.LENGTH_SHORT).show()
                    AppNav.pop()
                }) { Text("隐藏Ta", color = AppTheme.colors.accent) }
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
