/*
 * Renders the detail screen for a low-scoring prediction record, with every piece of screen state
 * held in a LowScoreDetailController. The page builds one controller for each recordId,
 * evaluateResult and address, runs its init when it enters composition and disposes it when it
 * leaves. After that, each composable here only reads controller fields and calls controller
 * methods. A share-capture controller is attached to the page controller and drives an offscreen
 * share card, a loading mask and error handling that either shows a toast or asks for the album
 * write permission. The root Box draws the main column first and then each overlay (share sheet,
 * dialogs, bottom sheets, preview) on top of it, in source order.
 */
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
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.serialization.json.Json
import com.jaltara.snapwhen.ui.component.share.LowScoreShareCard
import com.jaltara.snapwhen.ui.component.share.ShareCaptureController
import com.jaltara.snapwhen.ui.component.share.ShootingShareData
import com.jaltara.snapwhen.ui.component.share.shareCardRecord
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.ShareButton
import com.jaltara.snapwhen.ui.component.ShareButtonStyle
import com.jaltara.snapwhen.ui.nav.AppNav
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.draw.alpha
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.ui.graphics.Color
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import androidx.compose.ui.layout.ContentScale
import com.jaltara.snapwhen.domain.util.CosImageUrl
import com.jaltara.snapwhen.ui.component.CachedImage
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * One shared Json setup for this package: ignoreUnknownKeys lets payloads carry fields the model
 * classes lack, and isLenient accepts relaxed JSON such as unquoted strings. Being internal, it
 * can be used anywhere in the module.
 */
internal val adviceJson = Json { ignoreUnknownKeys = true; isLenient = true }

/**
 * Entry composable for the page. With the defaults (empty recordId, null evaluateResult) the
 * controller starts with nothing to show, so what appears next depends on what controller.init()
 * loads.
 */
@Composable
fun LowScoreDetailPage(
    recordId: String = "",
    evaluateResult: SunsetEvaluateResult? = null,
    address: String = "",
    modifier: Modifier = Modifier
) {
    // Only the application context is handed to the controller below, so the long-lived controller
    // does not hold the Activity-scoped context; the composition context is still used for the
    // toasts.
    val context = LocalContext.current
    // This scope is tied to the composition, so coroutines the controller launches in it are
    // cancelled once the page leaves.
    val scope = rememberCoroutineScope()
    // Keyed on all three inputs: if any of them changes, a new controller is built, and the
    // LaunchedEffect and DisposableEffect keyed on it dispose the old one and init the new one.
    val controller = remember(recordId, evaluateResult, address) {
        LowScoreDetailController(scope, context.applicationContext, recordId, evaluateResult, address)
    }

    // 分享截图控制器
    val shareCapture = rememberShareCapture(scope, context)
    // Reassigned on every recomposition, so a freshly rebuilt controller receives the same share
    // capture too before any share action reaches it.
    controller.shareController = shareCapture

    // 保存到相册权限请求
    val albumPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // Runs only after the user grants the permission requested by the error effect below.
            controller.handleSaveToAlbum()
        } else {
            // The toast says that album write permission was not granted, so saving cannot happen.
            Toast.makeText(context, "未获得相册写入权限，无法保存", Toast.LENGTH_SHORT).show()
        }
        // Cleared in both branches so that the permission error stays set for the whole system
        // dialog and is only consumed here. If it were not cleared, a later identical error would
        // not change the effect key and would be ignored.
        shareCapture.errorMessage = null
    }

    // 监听分享截图错误（权限相关处理）
    val shareError = shareCapture.errorMessage
    // Keyed on the message text: a new non-null message runs this once. The permission message is
    // left set while the system dialog is open, and the launcher callback clears it. Any other
    // message is shown and cleared at once so the same text can fire again later.
    LaunchedEffect(shareError) {
        shareError?.let { error ->
            if (error == "需要相册写入权限") {
                // Matches one exact message string ("album write permission needed"). Any other
                // wording from the share controller falls through to a plain toast.
                albumPermissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                // Generic share errors are shown as they are and then reset to null, which is what
                // re-arms this effect.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                shareCapture.errorMessage = null
            }
        }
    }

    // 系统照片选择器
    var selectedPhotoUri by remember { mutableStateOf("") }
    // A cancelled pick returns a null uri and leaves the previous selection unchanged. The uri is
    // kept as a string at page level, so it outlives the upload sheet, which is composed only
    // while showUploadSheet is true.
    val photoPicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        uri?.let { selectedPhotoUri = it.toString() }
    }

    // 初始化加载数据
    LaunchedEffect(controller) {
        // Keyed on the controller, so this runs when the page enters composition and again when
        // the controller is rebuilt.
        controller.init()
    }

    // 页面离开时停止后台轮询
    DisposableEffect(controller) {
        // Stops the background polling when the page leaves composition, however it is left.
        onDispose { controller.dispose() }
    }

    val colors = AppTheme.colors
    // Inside the Box, later children draw over earlier ones. The main column comes first, then the
    // loading mask, the offscreen host and each overlay in the order written, which makes the
    // photo preview the topmost layer.
    ScaffoldBackground {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // fillMaxSize followed by wrapContentWidth lets the column shrink to its content and
            // be centred horizontally, and widthIn then caps it at contentMaxWidth on wide
            // screens.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .systemBarsPadding()
                    .wrapContentWidth()
                    .widthIn(max = AppDimensions.contentMaxWidth),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 顶部导航栏
                LowScoreDetailTopBar(
                    hasEvaluateResult = controller.evaluateResult != null,
                    hasRecordId = controller.recordId.isNotEmpty(),
                    onShare = { controller.showShareSheet = true },
                    onMore = { controller.showDeleteDialog = true }
                )

                // There are three exclusive body states: loading, loaded (evaluateResult present)
                // and failed (loading finished with no result). Each one takes weight(1f), so the
                // bottom bar always sits at the bottom of the column.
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
                        // Scrolling is applied here, around the content, so the top bar and bottom
                        // action bar stay fixed while only the body scrolls.
                        LowScoreDetailContent(controller)
                    }
                } else {
                    // Shown whenever loading has finished without an evaluateResult, whatever the
                    // cause.
                    ErrorView(modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth())
                }

                // 底部按钮栏
                if (controller.detail != null && controller.recordId.isNotEmpty()) {
                    // Requires both a loaded detail and a non-empty recordId, so a page opened
                    // without a record id never shows actions that need one.
                    BottomActionBar(controller = controller)
                }
            }

            // 加载分享截图蒙层
            if (shareCapture.isGenerating) {
                // Covers the screen while the share image is being generated. It is drawn above
                // the page content but below the dialogs that follow.
                ShareLoadingMask()
            }

            // 离屏分享截图容器
            ShareCaptureHost(shareCapture) {
                // The host lays this content out offscreen for capture. The lambda draws nothing
                // until the share controller has ShootingShareData as its card data. In the share
                // sheet that follows, "share image" closes the sheet before calling
                // handleShareImage, while "save to album" leaves it open.
                LowScoreDetailShareCaptureContent(shareCapture)
            }

            // 分享操作面板
            ShareActionSheet(
                visible = controller.showShareSheet,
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
                // Composed only while the flag is set, so its buttons and scrim read the
                // controller's deleting state fresh on each recomposition.
                DeleteConfirmDialog(controller = controller)
            }

            // 补记/替换照片 BottomSheet
            if (controller.showUploadSheet) {
                // visible is fixed to true because presence is already gated by showUploadSheet.
                // While an upload is in progress, a dismiss gesture is ignored, but the explicit
                // cancel button still clears the flag. The picker is limited to images, and the
                // chosen uri comes back through selectedPhotoUri.
                UploadPhotoSheet(
                    visible = true,
                    onDismiss = { if (!controller.isUploadingFromSheet) controller.showUploadSheet = false },
                    isReplaceMode = controller.isReplacePhotoMode,
                    evaluateDate = controller.detail?.evaluateDate ?: "",
                    defaultTime = controller.getDefaultShootTime(),
                    isInUploadWindow = controller.validateUploadTime(),
                    isUploading = controller.isUploadingFromSheet,
                    initialShootTime = controller.getInitialShootTime(),
                    initialShootAddress = controller.getInitialShootAddress(),
                    selectedPhotoUri = selectedPhotoUri,
                    onPickPhoto = {
                        photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    },
                    onConfirm = { photoPath, shootTimeMillis, shootAddress ->
                        controller.confirmUploadFromSheet(photoPath, shootTimeMillis, shootAddress)
                    },
                    onCancel = { controller.showUploadSheet = false }
                )
            }

            // 评分反馈 BottomSheet
            if (controller.showFeedbackCompareSheet) {
                // Shown while showFeedbackCompareSheet is set; the sheet itself closes via
                // controller.closeFeedbackCompareSheet.
                FeedbackCompareSheet(controller = controller)
            }

            // AI建议说明弹窗
            if (controller.showAiAdviceIntroDialog) {
                // Confirming hides the dialog first and then starts advice generation, so the
                // dialog is already gone when generation state begins to change the bottom bar.
                AiAdviceIntroDialog(
                    onCancel = {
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
                // Composed only while showDeletePhotoDialog is true; its scrim and buttons read
                // isDeletingPhoto fresh on each recomposition.
                DeletePhotoConfirmDialog(controller = controller)
            }

            // 替换照片确认弹窗
            if (controller.showReplacePhotoConfirm) {
                // On confirm, the dialog clears its own flag before starting the replace flow.
                ReplacePhotoConfirmDialog(controller = controller)
            }

            // 保存成功提示
            if (controller.showSaveSuccess) {
                // Shown after an archive save; every way out of it goes through
                // onCloseSaveSuccess.
                SaveSuccessDialog(controller = controller)
            }

            // 照片预览 Overlay
            if (controller.previewVisible) {
                // Placed last so the full-screen preview draws over every other overlay, including
                // open dialogs.
                PhotoPreviewOverlay(controller = controller)
            }
        }
    }
}

// Top bar of the low-score detail screen:
// a back control, the page title, a share button and a more button.
@Composable
fun LowScoreDetailTopBar(
    hasEvaluateResult: Boolean,
    hasRecordId: Boolean,
    onShare: () -> Unit,
    onMore: () -> Unit,
) {
    // The layout runs left to right: back control, then the title with weight(1f) filling the
    // remaining width, then the right-side controls. Because the title is centred only within that
    // remaining space, how wide the right side is decides where the title lands.
    val colors = AppTheme.colors

    // ===== Navigation bar =====
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(colors.card)
                .border(1.dp, colors.borderLight, RoundedCornerShape(0.dp))
                .padding(start = AppDimensions.spacingLg, end = AppDimensions.spacingLg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clipped before clickable so the press ripple follows the small rounded shape. The tap
        // pops the navigation stack directly, without asking the controller.
        Row(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(AppDimensions.radiusSm))
                    .clickable { AppNav.pop() },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The glyph and the label "back" together form one tap target.
            Text(text = "‹", color = colors.textPrimary, fontSize = 20.sp)
            Text(
                text = "返回",
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                modifier = Modifier.padding(start = 2.dp),
            )
        }
        // The title text means "low-score detail".
        Text(
            text = "低分详情",
            color = colors.textPrimary,
            fontSize = AppDimensions.fontMd,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f),
        )
        // 占位对齐右侧
        if (hasEvaluateResult) {
            // The share button appears only once an evaluation result exists. The more button also
            // needs a record id, so with a result but no id only share is shown.
            ShareButton(
                style = ShareButtonStyle.PLAIN,
                onShare = onShare,
            )
            if (hasRecordId) {
                // A 40dp circular tap target; onMore opens the delete-record dialog in the page
                // above.
                Box(
                    modifier =
                        Modifier
                            .size(40.dp)
                            .clip(CircleShape)
                            .clickable { onMore() },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "⋯",
                        color = colors.textSecondary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        } else {
            // Same 40dp width as the more button's box, so the title's space matches the case
            // where a single 40dp control is present.
            Spacer(Modifier.width(40.dp))
        }
    }
}

/** 加载中视图 */
@Composable
private fun LoadingView(
    modifier: Modifier = Modifier
) {
    // A centred spinner in the primary colour above a "loading..." caption. The caller passes
    // weight and width through the modifier, so this view fills the body slot.
    val colors = AppTheme.colors

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(40.dp),
            color = colors.primary
        )
        Text(
            text = "加载中...",
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm
        )
    }
}

/** 错误视图 */
@Composable
private fun ErrorView(
    modifier: Modifier = Modifier
) {
    // A faded icon above a "data failed to load" caption. It has no retry control; leaving the
    // page is the only action available.
    val colors = AppTheme.colors

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "📋",
            modifier = Modifier.alpha(0.3f),
            fontSize = 48.sp
        )
        Text(
            text = "数据加载失败",
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm
        )
    }
}

// Bottom action bar of the low-score detail page; its buttons depend on the prediction's status.
@Composable
private fun BottomActionBar(controller: LowScoreDetailController) {
    // Button sets follow detail.status. "archived" shows view-photo plus AI advice, and
    // "ai_advised" shows view-photo, replace and archive. "verified" and "photo_uploaded" show
    // view-photo plus get-advice, and any other status, including unknown ones, shows upload plus
    // an inactive-looking advice button.
    val colors = AppTheme.colors
    // Returns without drawing anything when detail is null, even though the page already checks
    // for that before calling.
    val detail = controller.detail ?: return

    // The bottom padding is spacingSm plus an extra 12dp, which gives more room below the buttons
    // than above them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card)
            .border(1.dp, colors.border, RoundedCornerShape(0.dp))
            .padding(
                start = AppDimensions.spacingLg,
                top = AppDimensions.spacingSm,
                end = AppDimensions.spacingLg,
                bottom = AppDimensions.spacingSm + 12.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
    ) {
        when (detail.status) {
            "archived" -> {
                // The secondary-style button here opens the photo comparison.
                BarTextButton(
                    text = "查看实拍",
                    textColor = colors.textOrange,
                    background = Color.Transparent,
                    borderColor = colors.primary,
                    modifier = Modifier.weight(1f),
                    onClick = { controller.onViewCompare() },
                )
                // While advice is being generated, the same button shows "generating..." on a grey
                // background, but its click still goes to onAiAdviceClick.
                BarTextButton(
                    text = if (controller.isGeneratingAdvice) "生成中..." else "查看AI建议",
                    textColor = colors.textInverse,
                    background = if (controller.isGeneratingAdvice) colors.textTertiary else colors.primary,
                    borderColor = null,
                    modifier = Modifier.weight(1f),
                    onClick = { controller.onAiAdviceClick() },
                )
            }

            "ai_advised" -> {
                // The "ai_advised" status offers three equal-width buttons.
                BarTextButton(
                    text = "查看实拍",
                    textColor = colors.textOrange,
                    background = Color.Transparent,
                    borderColor = colors.primary,
                    modifier = Modifier.weight(1f),
                    onClick = { controller.onViewCompare() },
                )
                // A null canReplacePhoto counts as allowed; only an explicit false switches the
                // text and border to the muted colours.
                val canReplace = detail.canReplacePhoto != false
                BarTextButton(
                    text = "更换照片",
                    textColor = if (canReplace) colors.textOrange else colors.textTertiary,
                    background = Color.Transparent,
                    borderColor = if (canReplace) colors.primary else colors.border,
                    modifier = Modifier.weight(1f),
                    onClick = { controller.onRequestReplacePhoto() },
                )
                // The label becomes "archiving..." and the background grey while isSavingArchive
                // is true.
                BarTextButton(
                    text = if (controller.isSavingArchive) "归档中..." else "珍藏归档",
                    textColor = colors.textInverse,
                    background = if (controller.isSavingArchive) colors.textTertiary else colors.primary,
                    borderColor = null,
                    modifier = Modifier.weight(1f),
                    onClick = { controller.onSaveToArchive() },
                )
            }

            "verified", "photo_uploaded" -> {
                // Here the view-photo button wraps its content instead of taking weight, so the
                // advice button fills the rest of the row.
                BarTextButton(
                    text = "查看实拍",
                    textColor = colors.textOrange,
                    background = Color.Transparent,
                    borderColor = colors.primary,
                    modifier = Modifier.wrapContentWidth(),
                    onClick = { controller.onViewCompare() },
                )
                // A custom row rather than BarTextButton, so that a star glyph can sit before the
                // label.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp)
                        .background(
                            if (controller.isGeneratingAdvice) colors.textTertiary else colors.primary,
                            RoundedCornerShape(AppDimensions.radiusFull),
                        )
                        .clickable(onClick = { controller.onAiAdviceClick() }),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // Decorative star glyph, padded 6dp away from the label.
                    Text("✦", color = colors.textInverse, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 6.dp))
                    Text(
                        text = if (controller.isGeneratingAdvice) "生成中..." else "获取AI建议",
                        color = colors.textInverse,
                        fontSize = AppDimensions.fontBase,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }

            else -> {
                // Upload entry for records with no photo yet. It calls onOpenUploadSheet with
                // false and swaps to a spinner glyph and "uploading..." while isUploadingPhoto is
                // true.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp)
                        .background(Color.Transparent, RoundedCornerShape(AppDimensions.radiusFull))
                        .border(1.dp, colors.primary, RoundedCornerShape(AppDimensions.radiusFull))
                        .clickable(onClick = { controller.onOpenUploadSheet(false) }),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Text(
                        text = if (controller.isUploadingPhoto) "◌" else "＋",
                        color = colors.textOrange,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(end = 6.dp),
                    )
                    Text(
                        text = if (controller.isUploadingPhoto) "上传中..." else "上传实拍",
                        color = colors.textOrange,
                        fontSize = AppDimensions.fontBase,
                        fontWeight = FontWeight.Medium,
                    )
                }
                // Drawn in muted colours, and a tap only toasts "please upload a real photo
                // first"; the label still follows isGeneratingAdvice.
                Row(
                    modifier = Modifier
                        .height(44.dp)
                        .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusFull))
                        .clickable(onClick = { controller.toast("请先上传实拍照片") })
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // Muted star glyph that matches the inactive look of this advice button.
                    Text("✦", color = colors.textTertiary, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 6.dp))
                    Text(
                        text = if (controller.isGeneratingAdvice) "生成中..." else "获取AI建议",
                        color = colors.textTertiary,
                        fontSize = AppDimensions.fontBase,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}

// Pill-shaped text button with an optional border and a click handler.
@Composable
private fun BarTextButton(
    text: String,
    textColor: Color,
    background: Color,
    borderColor: Color?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // One pill shape is shared by clip, background and border so that all three outline the same
    // edge.
    val shape = RoundedCornerShape(AppDimensions.radiusFull)
    // clip comes before background and clickable so both the fill and the press ripple stay inside
    // the pill. The border is added through then() only when borderColor is non-null, and passing
    // null gives a plain filled button.
    val base = modifier
        .height(44.dp)
        .clip(shape)
        .background(background)
        .then(if (borderColor != null) Modifier.border(1.dp, borderColor, shape) else Modifier)
        .clickable(onClick = onClick)
    // The label is centred in the 44dp-high box.
    Box(modifier = base, contentAlignment = Alignment.Center) {
        Text(
            text = text,
            color = textColor,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Confirmation overlay for deleting the whole prediction record. It has a dimmed full-screen
 * scrim, a card at 72% width, a cancel button and a danger delete button wired to onDeleteRecord.
 */
@Composable
private fun DeleteConfirmDialog(controller: LowScoreDetailController) {
    // Theme colours used by the card, icon circle and text.
    val colors = AppTheme.colors

    // The scrim dismisses the dialog on tap, except while a delete is in flight.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ComponentScrim.darkForty)
            .clickable {
                // While isDeleting is true, taps on the scrim do nothing, so the dialog stays up
                // until the request settles.
                if (!controller.isDeleting) controller.showDeleteDialog = false
            },
        contentAlignment = Alignment.Center
    ) {
        // The 0.72 fraction is taken of the full-screen scrim, so the card is 72% of the screen
        // width.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusXl)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 图标
            Box(
                modifier = Modifier
                    .padding(top = AppDimensions.spacingXl)
                    .size(56.dp)
                    .background(colors.dangerBg, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Bin glyph on the danger-tinted circle.
                Text("🗑", fontSize = 28.sp)
            }

            // 标题
            Text(
                text = "删除预测记录",
                color = colors.textPrimary,
                fontSize = AppDimensions.fontMd,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(top = AppDimensions.spacingMd)
            )

            // 说明
            Text(
                text = "删除后不可恢复，确定要删除这条预测记录吗？",
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
                modifier = Modifier.padding(
                    start = AppDimensions.spacingLg,
                    top = AppDimensions.spacingSm,
                    end = AppDimensions.spacingLg
                )
            )

            // 按钮
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = AppDimensions.spacingLg,
                        end = AppDimensions.spacingLg,
                        top = AppDimensions.spacingXl,
                        bottom = AppDimensions.spacingLg
                    ),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel clears the flag without checking isDeleting, unlike the scrim.
                DialogGhostButton(
                    text = "取消",
                    modifier = Modifier.weight(1f),
                    onClick = { controller.showDeleteDialog = false }
                )
                // Disabled while deleting, so a second tap cannot start another delete. The label
                // switches to "deleting...".
                DialogDangerButton(
                    text = if (controller.isDeleting) "删除中..." else "删除",
                    enabled = !controller.isDeleting,
                    modifier = Modifier.weight(1f),
                    onClick = controller::onDeleteRecord
                )
            }
        }
    }
}

/**
 * Same layout as the record-delete dialog, but it deletes only the real photo. Its message warns
 * that any generated AI advice is cleared along with the photo.
 */
@Composable
private fun DeletePhotoConfirmDialog(controller: LowScoreDetailController) {
    // Theme colours for this dialog's card and text.
    val colors = AppTheme.colors
    // As with record deletion, scrim taps are ignored while isDeletingPhoto is true.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ComponentScrim.darkForty)
            .clickable { if (!controller.isDeletingPhoto) controller.showDeletePhotoDialog = false },
        contentAlignment = Alignment.Center,
    ) {
        // The card is 72% of the screen width, the same as the other confirmation dialogs.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusXl)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // 图标
            Box(
                modifier = Modifier
                    .padding(top = AppDimensions.spacingXl)
                    .size(56.dp)
                    .background(colors.dangerBg, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = "\uD83D\uDCF7", fontSize = 28.sp)
            }
            // 标题
            Text(
                text = "删除实拍照片",
                modifier = Modifier.padding(top = AppDimensions.spacingMd),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontMd,
                fontWeight = FontWeight.Medium,
            )
            // 说明
            Text(
                text = "删除后可重新上传照片，但已生成的AI建议也会一并清除。确定要删除吗？",
                modifier = Modifier.padding(
                    start = AppDimensions.spacingLg,
                    top = AppDimensions.spacingSm,
                    end = AppDimensions.spacingLg,
                ),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
            // 按钮
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = AppDimensions.spacingLg,
                        top = AppDimensions.spacingXl,
                        end = AppDimensions.spacingLg,
                        bottom = AppDimensions.spacingLg,
                    ),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
            ) {
                // Cancel always closes the dialog, whatever isDeletingPhoto says.
                DialogGhostButton(
                    text = "取消",
                    modifier = Modifier.weight(1f),
                    onClick = { controller.showDeletePhotoDialog = false },
                )
                // Disabled while the photo delete runs, and the label becomes "deleting...".
                DialogDangerButton(
                    text = if (controller.isDeletingPhoto) "删除中..." else "删除",
                    enabled = !controller.isDeletingPhoto,
                    modifier = Modifier.weight(1f),
                    onClick = controller::onDeletePhoto,
                )
            }
        }
    }
}

/**
 * Confirmation dialog shown before replacing the photo; confirming clears the
 * current AI advice and photo score and starts the replace flow.
 */
@Composable
private fun ReplacePhotoConfirmDialog(controller: LowScoreDetailController) {
    // Unlike the two delete dialogs, this scrim has no busy guard, because confirming closes the
    // dialog straight away.
    val colors = AppTheme.colors
    // Full-screen scrim; tapping it dismisses the dialog.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ComponentScrim.darkForty)
            .clickable(onClick = remember(controller) {
                { controller.showReplacePhotoConfirm = false }
            }),
        contentAlignment = Alignment.Center
    ) {
        // The card is 72% of the screen width with an XL corner radius.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusXl)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icon circle
            Box(
                modifier = Modifier
                    .padding(top = AppDimensions.spacingXl)
                    .size(56.dp)
                    .background(colors.primaryLighter, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Refresh-style glyph on a light primary circle, in place of the danger tint the
                // delete dialogs use.
                Text(
                    text = "↻",
                    color = colors.textOrange,
                    fontSize = 28.sp
                )
            }
            // Title meaning "replace the photo and get new advice".
            Text(
                text = "更换照片并重新获取建议",
                modifier = Modifier.padding(top = AppDimensions.spacingMd),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontMd,
                fontWeight = FontWeight.Medium
            )
            // The controller's remaining-replacements text is placed between two fixed sentences
            // exactly as returned, so any spacing or punctuation it needs must come from
            // getReplaceRemainingText itself.
            Text(
                text = "更换后需要重新拍摄并重新获取AI建议，当前已生成的AI建议与照片评分会被清除。" +
                    controller.getReplaceRemainingText() +
                    "确定要继续吗？",
                modifier = Modifier.padding(
                    start = AppDimensions.spacingLg,
                    end = AppDimensions.spacingLg,
                    top = AppDimensions.spacingSm
                ),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
            // Cancel and confirm share the row equally, spacingSm apart.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = AppDimensions.spacingLg,
                        end = AppDimensions.spacingLg,
                        top = AppDimensions.spacingXl,
                        bottom = AppDimensions.spacingLg
                    ),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
            ) {
                // The remembered lambda keeps the same instance for the same controller across
                // recompositions.
                DialogGhostButton(
                    text = "取消",
                    modifier = Modifier.weight(1f),
                    onClick = remember(controller) {
                        { controller.showReplacePhotoConfirm = false }
                    }
                )
                // The confirm button uses the primary colour, not danger, since it starts a new
                // flow rather than deleting.
                DialogPrimaryButton(
                    text = "更换照片",
                    modifier = Modifier.weight(1f),
                    onClick = remember(controller) {
                        {
                            // The flag is cleared first so this dialog is gone before the replace
                            // flow opens whatever it shows next.
                            controller.showReplacePhotoConfirm = false
                            controller.onReplacePhotoFromCompare()
                        }
                    }
                )
            }
        }
    }
}

// Confirmation overlay shown after saving to the light archive; tapping outside closes it.
@Composable
private fun SaveSuccessDialog(controller: LowScoreDetailController) {
    // Shown after a successful archive save. The scrim, the "keep browsing" link and the primary
    // button all call onCloseSaveSuccess; the primary button also pushes the "LightArchive" route
    // after closing.
    val colors = AppTheme.colors
    // A darker scrim (darkHalf) than the confirmation dialogs use; any tap on it closes the
    // overlay.
    Box(
        modifier = Modifier.fillMaxSize().background(ComponentScrim.darkHalf).clickable { controller.onCloseSaveSuccess() },
        contentAlignment = Alignment.Center,
    ) {
        // The card is wider than the confirmation dialogs (80% of the screen), and its children
        // are stacked spacingXs apart.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.80f)
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusXl))
                .padding(horizontal = AppDimensions.spacingLg),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
        ) {
            // An 80dp circle filled with a 145-degree gradient: primaryLight at 0, primary at 0.55
            // and sunGold at 1.
            Box(
                modifier = Modifier
                    .padding(top = AppDimensions.spacingXl)
                    .size(80.dp)
                    .angledGradientBackground(145f, listOf(
                        colors.primaryLight to 0f,
                        colors.primary to 0.55f,
                        ComponentPalette.sunGold to 1f,
                    ), CircleShape),
                contentAlignment = Alignment.Center,
            ) { Text("📷", color = Color.White, fontSize = 32.sp) }

            // Headline meaning "saved to your light archive", followed by a camera glyph.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("已保存到你的追光档案", color = colors.textPrimary, fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold)
                Text("📸", fontSize = AppDimensions.fontLg)
            }

            // The sentence reads "your No. N light-chasing record is archived", where N is
            // archiveCountAfterSave shown larger in orange. For example, a count of 7 shows "你的第 7
            // 次追光记录已归档".
            Row(modifier = Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("你的第 ", color = colors.textSecondary, fontSize = AppDimensions.fontSm)
                Text(controller.archiveCountAfterSave.toString(), color = colors.textOrange, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Bold)
                Text(" 次追光记录已归档", color = colors.textSecondary, fontSize = AppDimensions.fontSm)
            }

            // A thank-you line saying the real photo data helps other photographers pick the right
            // time.
            Row(modifier = Modifier.padding(top = AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                Text("你的实拍数据会帮助更多摄影师选对追光时机", color = colors.textSecondary, fontSize = AppDimensions.fontSm)
                Text("❤️", fontSize = 13.sp)
            }

            // Navigation goes to the archive route only after onCloseSaveSuccess has run, so the
            // overlay is already dismissed underneath.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingLg)
                    .height(46.dp)
                    .angledGradientBackground(135f, listOf(colors.primary to 0f, colors.primaryLight to 1f), RoundedCornerShape(AppDimensions.radiusLg))
                    .clickable { controller.onCloseSaveSuccess(); AppNav.push("LightArchive") },
                contentAlignment = Alignment.Center,
            ) { Text("查看我的追光档案", color = colors.textInverse, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Medium) }

            // A secondary text link that only closes the overlay and stays on this page.
            Text(
                "继续浏览",
                modifier = Modifier.padding(top = AppDimensions.spacingSm, bottom = AppDimensions.spacingLg).clickable { controller.onCloseSaveSuccess() },
                color = colors.textTertiary, fontSize = AppDimensions.fontSm,
            )
        }
    }
}

// Full-screen photo preview overlay with its image and a close button.
@Composable
private fun PhotoPreviewOverlay(controller: LowScoreDetailController) {
    // A near-opaque scrim covers the screen, and tapping it or the close button calls
    // closePreview. The image is drawn with ContentScale.Fit, so the whole photo is visible,
    // letterboxed when needed.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ComponentScrim.dark95)
            .clickable { controller.closePreview() },
        contentAlignment = Alignment.Center
    ) {
        // 预览图走 1920px，fallback 用 1080px。
        val px = if (controller.previewFallback) 1080 else 1920
        // previewUrl is the raw address passed to openPreview, and CosImageUrl.buildWebp produces
        // the sized WebP variant used for display.
        CachedImage(
            url = CosImageUrl.buildWebp(controller.previewUrl, px),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )

        // The close button is pinned to the top-right corner and pushed down by spacing3xl, which
        // keeps it clear of the status bar area.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(
                    top = AppDimensions.spacing3xl,
                    end = AppDimensions.spacingLg
                )
                .size(44.dp)
                .background(ComponentScrim.white15, CircleShape)
                .clickable { controller.closePreview() },
            contentAlignment = Alignment.Center
        ) {
            // White close glyph on the translucent circle.
            Text("\u00d7", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = Color.White)
        }
    }
}

// Two small dialog buttons: a ghost-style button and a danger-style button,
// each a rounded, centred label whose colours come from the app theme.
@Composable
private fun DialogGhostButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
// The ghost button has a neutral fill and secondary text, and every tap goes straight to onClick.
val colors = AppTheme.colors
// Its height is 40dp, shorter than the 44dp bar buttons.
Box(
    modifier = modifier
        .height(40.dp)
        .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
        .clickable(onClick = onClick),
    contentAlignment = Alignment.Center
) {
    // Label in the secondary text colour.
    Text(text = text, color = colors.textSecondary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
}
}

/**
 * Danger-coloured dialog button whose tap is blocked while enabled is false.
 */
@Composable
private fun DialogDangerButton(text: String, enabled: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
// Colours for the danger fill and the inverse label.
val colors = AppTheme.colors
// The danger background stays the same when disabled, so callers signal the busy state through the
// label text.
Box(
    modifier = modifier
        .height(40.dp)
        .background(colors.danger, RoundedCornerShape(AppDimensions.radiusMd))
        .clickable(enabled = enabled) { if (enabled) onClick() },
    contentAlignment = Alignment.Center
) {
    // Label in the inverse text colour on the danger fill.
    Text(text = text, color = colors.textInverse, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
}
}

/**
 * Primary-coloured variant with no enabled flag, so every tap reaches onClick.
 */
@Composable
private fun DialogPrimaryButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Colours for the primary fill and the inverse label.
    val c = AppTheme.colors
    // Same 40dp height and radiusMd corners as the other dialog buttons.
    Box(
        modifier = modifier
            .height(40.dp)
            .background(c.primary, RoundedCornerShape(AppDimensions.radiusMd))
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // Label in the inverse text colour on the primary fill.
        Text(text, color = c.textInverse, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
    }
}

/**
 * Design-time preview of the top bar with both the share and the more controls visible.
 */
@Composable
@Preview(name = "透明导航 - 事件详情", showBackground = true, device = "id:pixel_4")
private fun LowScoreDetailTopBarPreview() {
    // Wrapped in the app theme so AppTheme.colors resolves in the preview.
    SnapwhenTheme {
        // Both flags are set to true so the widest right-side layout is shown.
        LowScoreDetailTopBar(
            hasEvaluateResult = true,
            hasRecordId = true,
            onShare = {},
            onMore = {},
        )
    }
}

/** 低分详情主体：评分头、扣分项、环境指标、实拍照片与 AI 建议 */
@Composable
private fun LowScoreDetailContent(controller: LowScoreDetailController) {
    // The sections are stacked spacingMd apart: score header, deductions, environment metrics,
    // then optionally the real photo and the AI advice.
    val colors = AppTheme.colors
    // Horizontal padding here gives every card the same inset from the screen edges.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingMd),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
    ) {
        // The score header sits on a fixed pink gradient rather than a theme card colour.
        Column(
            modifier = Modifier.fillMaxWidth()
                .angledGradientBackground(135f, listOf(ComponentPalette.lowScoreBarFrom to 0f, ComponentPalette.lowScoreBarTo to 1f), RoundedCornerShape(AppDimensions.radiusLg))
                .padding(AppDimensions.spacingLg),
        ) {
            // Bottom alignment puts the large score and the small caption on one bottom edge, and
            // the caption's 8dp bottom padding lifts it to sit visually level with the number.
            Row(verticalAlignment = Alignment.Bottom) {
                // the card's pale pink is the same in both modes, so its text takes the light mode's colours
                Text("${controller.score}", color = AppColors.danger, fontSize = 40.sp, fontWeight = FontWeight.Bold)
                // Caption meaning "points · not recommended for shooting".
                Text(" 分 · 不建议拍摄", color = AppColors.textPrimary(false), fontSize = AppDimensions.fontSm, modifier = Modifier.padding(bottom = 8.dp))
            }
            // This line also uses a fixed light-mode colour, for the same reason as the score text
            // above.
            Text("${controller.locationName} · ${controller.dateText}", color = AppColors.TextSecondary, fontSize = AppDimensions.fontSm)
        }
        // The card title means "deductions".
        LowScoreCard("扣分项") {
            // One row per deduction item: icon, title with its metric, description, then the
            // deducted points.
            controller.deductionItems.forEach { item ->
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The item's icon is shown at 18sp.
                    Text(item.icon, fontSize = 18.sp)
                    // The text column takes the remaining width, so long descriptions wrap instead
                    // of pushing the points off screen.
                    Column(Modifier.weight(1f).padding(start = AppDimensions.spacingSm)) {
                        // Title and metric text are joined with a middle dot.
                        Text("${item.title} · ${item.metricText}", color = colors.textPrimary, fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Medium)
                        // Description in the tertiary colour at the extra-small size.
                        Text(item.description, color = colors.textTertiary, fontSize = AppDimensions.fontXs)
                    }
                    // A minus sign is put in front of the number, so a deduction of 12 shows as
                    // "-12". Only severity "high" gets the danger colour, and every other value,
                    // including null, gets warning.
                    Text("-${item.deduction}", color = if (item.severity == "high") colors.danger else colors.warning, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Bold)
                }
            }
        }
        // The card title means "environment metrics".
        LowScoreCard("环境指标") {
            // One row per metric: a 56dp label, a bar and a value text, all coloured by the
            // metric's own colour.
            controller.envMetrics.forEach { m ->
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The fixed 56dp label width makes the bars start at the same x position on
                    // every row.
                    Text(m.label, modifier = Modifier.width(56.dp), color = colors.textSecondary, fontSize = AppDimensions.fontSm)
                    // The track is a full-width 6dp capsule in the gauge track colour.
                    Box(Modifier.weight(1f).height(6.dp).clip(CircleShape).background(colors.gaugeTrack)) {
                        // progress is clamped to 0..1 before being used as a width fraction, so
                        // 1.3 draws a full bar and -0.2 draws an empty one.
                        Box(Modifier.fillMaxWidth(m.progress.toFloat().coerceIn(0f, 1f)).height(6.dp).clip(CircleShape).background(m.color))
                    }
                    // Value and badge are joined with a space and drawn in the metric's colour.
                    Text("${m.valueText} ${m.badge}", modifier = Modifier.padding(start = AppDimensions.spacingSm), color = m.color, fontSize = AppDimensions.fontXs)
                }
            }
        }
        // The photo card is drawn only when at least one photo exists.
        if (controller.photos.isNotEmpty()) {
            // The card title means "real photo".
            LowScoreCard("实拍照片") {
                // Only the first photo is shown. Its raw url is kept for the preview, which builds
                // its own larger size.
                val url = controller.photos.first().url
                // The thumbnail asks for a 480px WebP, and tapping it opens the full-screen
                // preview with the raw url.
                CachedImage(
                    url = CosImageUrl.buildWebp(url, 480),
                    contentDescription = "实拍照片",
                    modifier = Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(AppDimensions.radiusMd)).clickable { controller.openPreview(url) },
                )
                // The reject message appears under the photo in the danger colour whenever
                // photoRejectText is non-empty.
                if (controller.photoRejectText.isNotEmpty()) {
                    // Padded spacingSm below the thumbnail.
                    Text(controller.photoRejectText, modifier = Modifier.padding(top = AppDimensions.spacingSm), color = colors.danger, fontSize = AppDimensions.fontSm)
                }
            }
        }
        // The advice card appears as soon as generation starts, even before any block has arrived.
        if (controller.streamingBlocks.isNotEmpty() || controller.isGeneratingAdvice) {
            // The card title means "AI shooting advice".
            LowScoreCard("AI拍摄建议") {
                // The "AI is analysing the photo..." placeholder is shown only between the start
                // of generation and the arrival of the first block.
                if (controller.isGeneratingAdvice && controller.streamingBlocks.isEmpty()) {
                    // Placeholder text in the secondary colour.
                    Text("AI正在分析照片...", color = colors.textSecondary, fontSize = AppDimensions.fontSm)
                }
                // Blocks are drawn in list order, and any block type not listed in the when
                // renders nothing.
                controller.streamingBlocks.forEach { block ->
                    when (block.type) {
                        "section" -> Text(block.title.orEmpty(), modifier = Modifier.padding(top = AppDimensions.spacingSm), color = colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Bold)
                        "paragraph" -> AdviceParagraph(block)
                        "tip" -> AdviceTip(block)
                        "list" -> AdviceListBlock(block)
                        "metrics" -> AdviceMetrics(block)
                        "photoQualityScore" -> AdvicePhotoQualityCard(block)
                        "paramCard" -> AdviceParamCardBlock(block)
                    }
                }
            }
        }
    }
}

/**
 * A plain card with a bold title above caller-supplied content; every section of the body uses it.
 */
@Composable
private fun LowScoreCard(title: String, content: @Composable () -> Unit) {
    // Theme colours for the card background and title.
    val colors = AppTheme.colors
    // One card background, corner radius and padding shared by all body sections.
    Column(Modifier.fillMaxWidth().background(colors.card, RoundedCornerShape(AppDimensions.radiusLg)).padding(AppDimensions.spacingLg)) {
        // The title is separated from the content by spacingSm.
        Text(title, modifier = Modifier.padding(bottom = AppDimensions.spacingSm), color = colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Bold)
        // The content lambda runs inside the card's column.
        content()
    }
}

/** 离屏渲染低分分享卡 */
@Composable
private fun LowScoreDetailShareCaptureContent(shareCapture: ShareCaptureController) {
    // as? binds tighter than the elvis operator, so the function draws nothing when cardData is
    // null or is any other share type.
    val card = shareCapture.cardData as? ShootingShareData ?: return
    // shareCardRecord connects this card to the capture controller so that the rendered card can
    // be captured.
    LowScoreShareCard(card, modifier = Modifier.shareCardRecord(shareCapture))
}

/** 实拍对比与追光收获面板 */
@Composable
private fun FeedbackCompareSheet(controller: LowScoreDetailController) {
    // A bottom sheet on a tappable scrim. Its header actions depend on detail.status, and it shows
    // the photo, EXIF message and comparison analysis, then collects sentiment, tags and a
    // description before calling onSaveFeedback.
    val c = AppTheme.colors
    // A full-size box that holds the scrim and, on top of it, the bottom-aligned sheet.
    Box(Modifier.fillMaxSize()) {
        // Tapping the dimmed scrim closes the sheet through the controller.
        Box(Modifier.fillMaxSize().background(ComponentScrim.darkHalf).clickable { controller.closeFeedbackCompareSheet() })
        // The sheet is pinned to the bottom, with only its top corners rounded.
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                .background(c.card, RoundedCornerShape(topStart = AppDimensions.radiusXl, topEnd = AppDimensions.radiusXl))
                .padding(AppDimensions.spacingLg),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        ) {
            // The header title means "shooting moment", and the actions follow it on the right.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The title takes the remaining width so the actions stay right-aligned.
                Text("实拍时刻", modifier = Modifier.weight(1f), color = c.textPrimary, fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Medium)
                // Delete is hidden for "ai_advised" and "archived". A null detail makes both
                // checks true, so the action shows.
                if (controller.detail?.status != "ai_advised" && controller.detail?.status != "archived") {
                    // Opens the photo-delete dialog through the controller.
                    Text("删除", modifier = Modifier.padding(end = 12.dp).clickable { controller.onShowDeletePhotoDialog() }, color = c.danger, fontSize = AppDimensions.fontSm)
                }
                // Replace is hidden only for "archived", so an "ai_advised" record can replace its
                // photo but not delete it.
                if (controller.detail?.status != "archived") {
                    // Starts the same replace request as the bottom bar's replace button.
                    Text("更换", modifier = Modifier.padding(end = 12.dp).clickable { controller.onRequestReplacePhoto() }, color = c.textOrange, fontSize = AppDimensions.fontSm)
                }
                // This close glyph does the same as tapping the scrim.
                Text("×", modifier = Modifier.clickable { controller.closeFeedbackCompareSheet() }, color = c.textTertiary, fontSize = 20.sp)
            }
            // An empty url skips the image, and the rest of the sheet still renders.
            val photoUrl = controller.getPhotoUrl()
            // The image is drawn only when getPhotoUrl returns a non-empty url.
            if (photoUrl.isNotEmpty()) {
                // The sheet image asks for a 720px WebP, between the 480px thumbnail and the
                // preview sizes.
                CachedImage(url = CosImageUrl.buildWebp(photoUrl, 720), contentDescription = "实拍照片", modifier = Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(AppDimensions.radiusMd)))
            }
            // Only an EXIF verification value of exactly 1 uses the success colour; any other
            // value is muted.
            Text(controller.getExifMessage(), color = if (controller.getExifVerified() == 1) c.success else c.textTertiary, fontSize = AppDimensions.fontXs)
            // The analysis text shows only when a compare report exists and its analysis is
            // non-null and non-empty.
            controller.getCompareReport()?.analysis?.takeIf { it.isNotEmpty() }?.let {
                // Analysis text in the secondary colour.
                Text(it, color = c.textSecondary, fontSize = AppDimensions.fontSm)
            }
            // Three equal-width sentiment buttons, 8dp apart.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Sentiment codes are 1, 2 and 3, and any other value (such as 0) means none is
                // chosen. Tapping a button sets its code, and tapping it again keeps the same
                // code.
                SentimentButton("😊", "收获满满", controller.feedbackSentiment == 1, c.success, c.successBg, Modifier.weight(1f)) { controller.feedbackSentiment = 1 }
                // Code 2 is the middle option, in the info colours.
                SentimentButton("😐", "有所收获", controller.feedbackSentiment == 2, c.info, c.infoBg, Modifier.weight(1f)) { controller.feedbackSentiment = 2 }
                // Code 3 is the negative option, in the danger colours.
                SentimentButton("🌧️", "天公不作美", controller.feedbackSentiment == 3, c.danger, c.dangerBg, Modifier.weight(1f)) { controller.feedbackSentiment = 3 }
            }
            // The reason tags appear only for sentiment 2 or 3, and choosing 1 hides them without
            // clearing their values.
            if (controller.feedbackSentiment >= 2) {
                // The tag chips sit in one row, spacingXs apart.
                Row(horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs)) {
                    // A tag's position in this list is its index in feedbackTags. Reading a
                    // missing index gives false, but toggling writes to it[i], so feedbackTags
                    // must hold at least four entries before a tag is tapped.
                    listOf("晚霞没出现", "时间偏差", "分数偏高", "云层不准").forEachIndexed { i, label ->
                        FeedbackTagChip(label, controller.feedbackTags.getOrElse(i) { false }) {
                            // Builds a copy with one entry flipped and assigns it back instead of
                            // changing the list in place.
                            controller.feedbackTags = controller.feedbackTags.toMutableList().also { it[i] = !it[i] }
                        }
                    }
                }
            }
            // The description field is fully controlled: its text comes from the controller and
            // every edit is written back to it.
            FeedbackDescriptionField(controller.feedbackDescription) { controller.feedbackDescription = it }
            // The grey fill only signals that no sentiment is chosen. The tap is blocked only
            // while isSavingArchive is true, so what happens without a sentiment is up to
            // onSaveFeedback.
            Box(
                modifier = Modifier.fillMaxWidth().height(48.dp)
                    .background(if (controller.feedbackSentiment > 0) c.primary else c.textTertiary, RoundedCornerShape(AppDimensions.radiusLg))
                    .clickable(enabled = !controller.isSavingArchive) { controller.onSaveFeedback() },
                contentAlignment = Alignment.Center,
            ) {
                // The label switches to "saving..." while isSavingArchive is true, the same flag
                // that blocks the tap.
                Text(if (controller.isSavingArchive) "正在记下..." else "✨ 留住这份追光", color = c.textInverse, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Medium)
            }
        }
    }
}
