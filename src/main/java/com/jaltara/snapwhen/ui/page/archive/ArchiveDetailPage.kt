package com.jaltara.snapwhen.ui.page.archive

import android.Manifest
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.jaltara.snapwhen.domain.util.isSunriseType
import com.jaltara.snapwhen.ui.component.AiAdviceIntroDialog
import com.jaltara.snapwhen.ui.component.ShareActionSheet
import com.jaltara.snapwhen.ui.component.ShareLoadingMask
import com.jaltara.snapwhen.ui.component.share.ArchiveShareCard
import com.jaltara.snapwhen.ui.component.share.ArchiveShareData
import com.jaltara.snapwhen.ui.component.share.ShareAction
import com.jaltara.snapwhen.ui.component.share.ShareCaptureHost
import com.jaltara.snapwhen.ui.component.share.rememberShareCapture
import com.jaltara.snapwhen.ui.component.share.shareCardRecord
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions

/**
 * 记录详情页入口：组装详情状态、分享截图、权限申请，以及详情内容周围的弹窗和面板。
 */
@Composable
fun ArchiveDetailPage(recordId: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on recordId so a different record gets fresh state. Scope and context are captured
    // once per key.
    val state = remember(recordId) { ArchiveDetailState(recordId, scope, context) }
    val shareCapture = rememberShareCapture(scope, context)
    // Reassigned on every recomposition so the state remembered per recordId always holds the
    // current capture instance.
    state.shareController = shareCapture

    // 相册写入权限申请启动器（保存时使用）
    val albumPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            state.handleShare(ShareAction.SAVE)   // 授权后继续执行保存
        } else {
            Toast.makeText(context, "未获得相册写入权限，无法保存", Toast.LENGTH_SHORT).show()
        }
        // Cleared only once the permission result arrives, so the effect keyed on this message
        // does not fire again while the dialog is open. Later errors with the same text can still
        // trigger it.
        shareCapture.errorMessage = null
    }

    // 监听错误信息：如果是权限问题，触发权限申请；其他错误显示 Toast
    val shareError = shareCapture.errorMessage
    LaunchedEffect(shareError) {
        shareError?.let { msg ->
            if (msg == "需要相册写入权限") {
                albumPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                // Clearing lets an identical message later change the key again and show another
                // Toast.
                shareCapture.errorMessage = null
            }
        }
    }

    // 页面加载入口
    LaunchedEffect(recordId) {
        // Runs again whenever recordId changes.
        state.load()
    }

    ScaffoldBackground {
        Column(
            modifier            = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .widthIn(max = AppDimensions.contentMaxWidth),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopBar(
                text = "追光记录",
                onBack = { AppNav.pop() },
                showAiIcon = true,
                true,
                onMultiFunction = {
                    ArchiveDetailPageTopBarContent(state = state)
                }
            )

            when {
                state.isLoading -> ArchiveDetailLoading()
                // Loading finished without a detail, so the error view shows.
                state.detail == null -> ArchiveDetailError()
                else -> ArchiveDetailContent(state = state, detail = state.detail!!)
            }
        }
    }

    // ===== 取消归档确认对话框 =====
    if (state.showUnarchiveDialog) {
        UnarchiveConfirmDialog(state = state)
    }

    // ===== 生成分享加载遮罩 =====
    if (shareCapture.isGenerating) {
        ShareLoadingMask(message = "正在生成你的追光档案...")
    }

    // ===== 分享底部面板 =====
    ShareActionSheet(
        visible            = state.showShareSheet,
        onDismiss          = { state.showShareSheet = false },
        onShareToFriend    = {
            state.showShareSheet = false
            state.handleShare(ShareAction.SHARE)
        },
        onSaveLocal        = { state.handleShare(ShareAction.SAVE) }
    )

    // ===== 截图宿主：承载待截图的分享卡片 =====
    ShareCaptureHost(shareCapture) {
        val card = shareCapture.cardData
        // Only archive card data is drawn. Any other card type leaves the host empty.
        if (card is ArchiveShareData) {
            ArchiveShareCard(
                data     = card,
                modifier = Modifier.shareCardRecord(shareCapture)
            )
        }
    }

    // ===== 大图查看弹窗 =====
    if (state.showPhotoViewer) {
        // Falls back to an empty URL when the detail is null.
        ArchivePhotoViewer(
            url = state.detail?.photoUrl ?: "",
            onClose = { state.showPhotoViewer = false }
        )
    }

    // ===== AI 建议介绍弹窗 =====
    if (state.showAiAdviceIntroDialog) {
        // A null or non-sunrise predictType is treated as sunset.
        AiAdviceIntroDialog(
            onDismiss = { state.showAiAdviceIntroDialog = false },
            onUnderstand = {
                state.showAiAdviceIntroDialog = false
                state.startGeneration()
            },
            starType = if (isSunriseType(state.detail?.predictType)) "sunrise" else "sunset"
        )
    }

    // ===== AI 建议面板 =====
    if (state.showAiAdvicePanel) {
        ArchiveAiAdvicePanel(state = state)
    }
}
