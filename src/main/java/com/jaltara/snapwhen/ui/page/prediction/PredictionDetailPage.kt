package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.ShareLoadingMask
import com.jaltara.snapwhen.ui.component.share.ShareCaptureHost
import com.jaltara.snapwhen.ui.component.share.rememberShareCapture
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
fun PredictionDetailPage(
    args: Map<String, String> = emptyMap()
) {
    val state = remember { PredictionDetailState() }
    val scope = rememberCoroutineScope()
    // A missing recordId becomes empty, which skips both loads and falls through to the not-found
    // message.
    val recordId = args["recordId"] ?: ""
    val context = LocalContext.current
    val shareCapture = rememberShareCapture(scope, context)
    // Reassigned on every recomposition so the state always points at the current capture
    // controller when it starts sharing.
    state.shareController = shareCapture

    LaunchedEffect(recordId) {
        // The null check stops a re-run of this effect from fetching a detail that is already
        // loaded.
        if (recordId.isNotEmpty() && state.detail == null) {
            state.loadDetail(recordId)
        }
    }

    // 返回页面时按需重新加载详情
    LaunchedEffect(state.needReloadOnResume) {
        if (state.needReloadOnResume && recordId.isNotEmpty()) {
            // Cleared before loading so each reload request triggers one fetch, and a later true
            // value counts as a new key change.
            state.needReloadOnResume = false
            state.loadDetail(recordId)
        }
    }

    // 生成/分享状态由 ShareCaptureController 统一管理
    ScaffoldBackground {
        // Box children draw in order, so the overlays, loading mask and capture host stack above
        // the page column.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .systemBarsPadding()
                    .widthIn(max = AppDimensions.contentMaxWidth)
            ) {
                // ===== 顶部栏 =====
                DetailTopBar(state)

                // Loading takes priority over existing detail. When not loading and detail is
                // null, the failure message is shown.
                if (state.isLoading) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = AppColors.primary, strokeWidth = 3.dp)
                    }
                } else if (state.detail != null) {
                    // ===== 内容区 =====
                    DetailContent(state, Modifier.weight(1f))
                    // ===== 底部栏 =====
                    DetailBottomBar(state)
                } else {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("📋", fontSize = 48.sp)
                            Text(
                                "记录不存在或加载失败",
                                modifier = Modifier.padding(top = AppDimensions.spacingMd),
                                color = AppTheme.colors.textTertiary,
                                fontSize = AppDimensions.fontSm
                            )
                        }
                    }
                }
            }

            // ===== 弹窗叠加层 =====
            val ctx = LocalContext.current
            DetailOverlays(state, ctx)

            // ===== 分享加载蒙层 =====
            if (shareCapture.isGenerating) {
                // The mask text depends on whether the record is a sunrise or a sunset.
                ShareLoadingMask(text = if (state.isSunriseRecord) "正在生成你的日出分享图..." else "正在生成你的日落分享图...")
            }

            // ===== 分享图离屏捕获宿主 =====
            ShareCaptureHost(
                controller = shareCapture,
                content = {
                    shareCapture.captureContent?.invoke()
                }
            )
        }
    }
}
