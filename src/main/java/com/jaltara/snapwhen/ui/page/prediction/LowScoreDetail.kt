package com.jaltara.snapwhen.ui.page.prediction

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.component.AiAdviceIntroDialog
import com.jaltara.snapwhen.ui.component.ShareActionSheet
import com.jaltara.snapwhen.ui.component.ShareLoadingMask
import com.jaltara.snapwhen.ui.component.UploadPhotoSheet
import com.jaltara.snapwhen.ui.component.share.ShareCaptureHost
import com.jaltara.snapwhen.ui.component.share.rememberShareCapture
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.serialization.json.Json

/**
 * Tolerates extra fields and relaxed JSON syntax in advice payloads.
 */
private val adviceJson = Json { ignoreUnknownKeys = true; isLenient = true }

@Composable
fun LowScoreDetailPage(
    recordId: String = "",
    evaluateResult: SunsetEvaluateResult? = null,
    address: String = "",
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Rebuilt whenever any of the three inputs changes. It holds the application context rather
    // than the Activity.
    val controller = remember(recordId, evaluateResult, address) {
        LowScoreDetailController(scope, context.applicationContext, recordId, evaluateResult, address)
    }

    // 分享截图控制器
    val shareCapture = rememberShareCapture(scope, context)
    // Reassigned on every recomposition, so the controller always holds the current capture
    // instance.
    controller.shareController = shareCapture

    // 保存到相册权限请求
    val albumPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            controller.handleSaveToAlbum()
        } else {
            Toast.makeText(context, "未获得相册写入权限，无法保存", Toast.LENGTH_SHORT).show()
        }
        // Clear only after the permission result, so the effect does not relaunch the request
        // while the dialog is open.
        shareCapture.errorMessage = null
    }

    // 监听分享截图错误（权限相关处理）
    val shareError = shareCapture.errorMessage
    // Keyed on the message, so this reruns only when it changes. Each branch clears it to null, so
    // the same error can fire again later. The permission case must match the exact text set by
    // the share capture.
    LaunchedEffect(shareError) {
        shareError?.let { error ->
            if (error == "需要相册写入权限") {
                // The launcher callback retries the save on grant and clears the error either way.
                albumPermissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                shareCapture.errorMessage = null
            }
        }
    }

    // 系统照片选择器
    var selectedPhotoUri by remember { mutableStateOf("") }
    // A cancelled pick returns null and keeps the previous selection.
    val photoPicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        uri?.let { selectedPhotoUri = it.toString() }
    }

    // 初始化加载数据
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when the page enters composition, not again when the
        // controller is rebuilt.
        controller.init()
    }

    // 页面离开时设置看过标记
    DisposableEffect(Unit) {
        // Marks the record as seen when the page leaves composition, however it is left.
        onDispose { controller.setSeen() }
    }

    val colors = AppTheme.colors
    ScaffoldBackground {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .systemBarsPadding()
                    .widthIn(max = AppDimensions.contentMaxWidth),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 顶部导航栏
                LowScoreDetailTopBar(
                    hasEvaluateResult = controller.evaluateResult != null,
                    hasRecordId = controller.recordId.isNotEmpty(),
                    onShareClick = { controller.showShareSheet = true },
                    onDeleteClick = { controller.showDeleteDialog = true }
                )

                // Loading takes precedence, then the result, and the error view shows only when
                // loading has finished with no result.
                if (controller.isLoading) {
                    LoadingView(modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth())
                } else if (controller.evaluateResult != null) {
                    // 可滚动内容区
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        LowScoreDetailContent(controller)
                    }
                } else {
                    ErrorView(modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth())
                }

                // 底部按钮栏
                if (controller.detail != null && controller.recordId.isNotEmpty()) {
                    // Shown only when detail data is loaded and a record id exists, since these
                    // actions act on a stored record.
                    BottomActionBar(controller = controller)
                }
            }

            // 加载分享截图蒙层
            if (shareCapture.isGenerating) {
                ShareLoadingMask()
            }

            // 离屏分享截图容器
            ShareCaptureHost(shareCapture) {
                LowScoreDetailShareCaptureContent(shareCapture)
            }

            // 分享操作面板
            ShareActionSheet(
                isVisible = controller.showShareSheet,
                onDismiss = { controller.showShareSheet = false },
                onShareImage = {
                    controller.showShareSheet = false
                    controller.handleShareImage()
                },
                onSaveToAlbum = {
                    controller.handleSaveToAlbum()
                }
            )

            // 删除确认弹窗
            if (controller.showDeleteDialog) {
                DeleteConfirmDialog(controller = controller)
            }

            // 补记/替换照片 BottomSheet
            if (controller.showUploadSheet) {
                // Visibility is gated by the enclosing check, so this is always true here.
                // Dismissal is ignored while an upload is running.
                UploadPhotoSheet(
                    isVisible = true,
                    onDismiss = { if (!controller.isUploadingFromSheet) controller.showUploadSheet = false },
                    isReplaceMode = controller.isReplacePhotoMode,
                    evaluateDate = controller.detail?.evaluateDate ?: "",
                    shootTime = controller.defaultShootTime,
                    shootTimeError = controller.validateUploadTime(),
                    isUploading = controller.isUploadingFromSheet,
                    initialShootTime = controller.initialShootTime,
                    initialAddress = controller.initialShootAddress,
                    photoUri = selectedPhotoUri,
                    onSelectPhoto = {
                        photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    },
                    onTakePhoto = {},
                    onConfirm = { photoPath, shootTimeMillis, shootAddress ->
                        controller.confirmUploadFromSheet(photoPath, shootTimeMillis, shootAddress)
                    },
                    onDismiss2 = { controller.showUploadSheet = false }
                )
            }

            // 评分反馈 BottomSheet
            if (controller.showFeedbackCompareSheet) {
                FeedbackCompareSheet(controller = controller)
            }

            // AI建议说明弹窗
            if (controller.showAiAdviceIntroDialog) {
                // Confirm closes the dialog before starting generation. Dismiss only closes it.
                AiAdviceIntroDialog(
                    onDismiss = {
                        controller.showAiAdviceIntroDialog = false
                    },
                    onConfirm = {
                        controller.showAiAdviceIntroDialog = false
                        controller.startAiAdviceGeneration()
                    }
                )
            }

            // 删除照片确认弹窗
            if (controller.showDeletePhotoDialog) {
                DeletePhotoConfirmDialog(controller = controller)
            }

            // 替换照片确认弹窗
            if (controller.showReplacePhotoConfirm) {
                ReplacePhotoConfirmDialog(controller = controller)
            }

            // 保存成功提示
            if (controller.showSaveSuccess) {
                SaveSuccessDialog(controller = controller)
            }

            // 照片预览 Overlay
            if (controller.previewVisible) {
                PhotoPreviewOverlay(controller = controller)
            }
        }
    }
}
