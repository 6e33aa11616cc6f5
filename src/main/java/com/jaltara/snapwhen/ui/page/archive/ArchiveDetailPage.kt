/*
 * Renders the detail page for one archived shooting record, together with the dialogs, sheets and
 * overlays around it. ArchiveDetailPage creates an ArchiveDetailState for the record id and starts
 * its load. It then reads that state's flags (loading, detail, dialog and panel visibility, advice
 * generation) to choose what to draw, and the child composables write those flags back through
 * their click lambdas. Sharing goes through a capture helper: the page hands the helper to the
 * state, draws the share card inside ShareCaptureHost, and watches the helper's errorMessage to
 * either ask for album write permission or show a toast. The lower half holds the AI advice sheet,
 * which picks a renderer for each streamed AdviceBlock by its type string, followed by small
 * formatting helpers for dates, times, scores and tag colours.
 */
package com.jaltara.snapwhen.ui.page.archive

import android.Manifest
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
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
import com.jaltara.snapwhen.ui.component.ShareButton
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.ArchiveDetail
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.CosImageUrl
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.data.model.aestheticTagToText
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.data.model.ArchiveBarMetric
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.Dp
import com.jaltara.snapwhen.data.model.CameraParam
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.FlowRow
import com.jaltara.snapwhen.ui.component.AiBadge
import androidx.compose.foundation.border
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import com.jaltara.snapwhen.data.model.AdviceBlock
import kotlin.math.roundToInt
import androidx.compose.ui.layout.layout
import com.jaltara.snapwhen.data.model.aestheticTagColorScheme

/**
 * 记录详情页入口：组装详情状态、分享截图、权限申请，以及详情内容周围的弹窗和面板。
 */
@Composable
fun ArchiveDetailPage(recordId: String) {
    // The context and coroutine scope are captured once by the state object created below, so both
    // come from the first composition for a given recordId.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on recordId, so opening a different record builds a fresh state instead of reusing the
    // old flags and detail; recompositions for the same id keep the same instance.
    val state = remember(recordId) { ArchiveDetailState(recordId, scope, context) }
    // The capture helper owns the share state this page reads back: isGenerating, errorMessage and
    // cardData.
    val shareCapture = rememberShareCapture(scope, context)
    // Reassigned on every composition, so the state always points at the capture helper remembered
    // for the current scope and context.
    state.shareController = shareCapture

    // 相册写入权限申请启动器（保存时使用）
    val albumPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // The save is retried through the same handleShare path the sheet uses, so it runs
            // only after the system reports the permission as granted.
            state.handleShare(ShareAction.SAVE)   // 授权后继续执行保存
        } else {
            // On denial only this toast is shown; the save is not retried until the user taps save
            // again.
            Toast.makeText(context, "未获得相册写入权限，无法保存", Toast.LENGTH_SHORT).show()
        }
        // Clearing the message here, in both outcomes, is what lets the LaunchedEffect below fire
        // again if the same permission message is set later; an unchanged key would not restart
        // it.
        shareCapture.errorMessage = null
    }

    // 监听错误信息：如果是权限问题，触发权限申请；其他错误显示 Toast
    val shareError = shareCapture.errorMessage
    // Keyed on the message value, so the effect runs once per distinct error and again after the
    // message has been reset to null and set anew.
    LaunchedEffect(shareError) {
        // A null message (nothing pending, or just cleared) does nothing.
        shareError?.let { msg ->
            if (msg == "需要相册写入权限") {
                // This branch leaves errorMessage set on purpose; the launcher callback above
                // clears it once the permission dialog returns.
                albumPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                // Any other message is shown once and cleared at once, so a repeat of the same
                // text triggers a new toast.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                // Without this reset, the effect key would stay on the old text and an identical
                // later error would show no toast.
                shareCapture.errorMessage = null
            }
        }
    }

    // 页面加载入口
    LaunchedEffect(recordId) {
        // Runs once per recordId, after the state for that id has been created.
        state.load()
    }

    // The column is limited to contentMaxWidth and centred by wrapContentWidth, so on wide screens
    // the content stays a readable width.
    ScaffoldBackground {
        Column(
            modifier            = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The action slot shows the share button only after a detail has loaded; see
            // ArchiveDetailPageTopBarContent.
            TopBar(
                title = "追光记录",
                onBack = { AppNav.pop() },
                centerTitle = true,
                true,
                action = {
                    ArchiveDetailPageTopBarContent(state = state)
                }
            )

            // Order matters: while loading, the spinner wins even if an older detail exists. A
            // null detail after loading counts as an error. The last branch is reached only when
            // detail was non-null in the check just before it.
            when {
                // Shown while the state reports loading, whatever detail currently holds.
                state.isLoading -> ArchiveDetailLoading()
                // Covers both a missing record and a failed load, since both leave detail null.
                state.detail == null -> ArchiveDetailError()
                else -> ArchiveDetailContent(state = state, detail = state.detail!!)
            }
        }
    }

    // ===== 取消归档确认对话框 =====
    if (state.showUnarchiveDialog) {
        // The dialog draws on top of the page content while the flag is set; it closes itself by
        // resetting the flag.
        UnarchiveConfirmDialog(state = state)
    }

    // ===== 生成分享加载遮罩 =====
    if (shareCapture.isGenerating) {
        // Drawn after the page and dialog so it covers them while the share image is being
        // produced.
        ShareLoadingMask(text = "正在生成你的追光档案...")
    }

    // ===== 分享底部面板 =====
    ShareActionSheet(
        visible            = state.showShareSheet,
        onDismiss          = { state.showShareSheet = false },
        onShareImage       = {
            state.showShareSheet = false
            state.handleShare(ShareAction.SHARE)
        },
        onSaveToAlbum      = { state.handleShare(ShareAction.SAVE) }
    )

    // ===== 截图宿主：承载待截图的分享卡片 =====
    ShareCaptureHost(shareCapture) {
        // cardData can hold other card types; only ArchiveShareData is drawn here, any other value
        // leaves the host empty.
        val card = shareCapture.cardData
        // shareCardRecord ties the card's layout to the capture helper, so this card is what gets
        // turned into the shared or saved image.
        if (card is ArchiveShareData) {
            // The card is composed inside the capture host, not in the visible page tree.
            ArchiveShareCard(
                data     = card,
                modifier = Modifier.shareCardRecord(shareCapture)
            )
        }
    }

    // ===== 大图查看弹窗 =====
    if (state.showPhotoViewer) {
        // With no detail or no photo the url falls back to an empty string, and the viewer then
        // shows only its close button.
        ArchivePhotoViewer(
            url = state.detail?.photoUrl ?: "",
            onClose = { state.showPhotoViewer = false }
        )
    }

    // ===== AI 建议介绍弹窗 =====
    if (state.showAiAdviceIntroDialog) {
        // Confirming closes the intro and starts generation in the same click; cancelling only
        // closes it.
        AiAdviceIntroDialog(
            onCancel = { state.showAiAdviceIntroDialog = false },
            onConfirm = {
                state.showAiAdviceIntroDialog = false
                state.startGeneration()
            },
            sceneMode = if (isSunriseType(state.detail?.predictType)) "sunrise" else "sunset"
        )
    }

    // ===== AI 建议面板 =====
    if (state.showAiAdvicePanel) {
        // Its visibility is controlled only by showAiAdvicePanel, which the panel itself resets
        // when closed.
        ArchiveAiAdvicePanel(state = state)
    }
}

/** 顶栏右侧：详情加载后显示分享按钮，打开分享面板 */
@Composable
private fun ArchiveDetailPageTopBarContent(state: ArchiveDetailState) {
    // The share button stays hidden until the record has loaded, so sharing never starts from an
    // empty detail.
    if (state.detail != null) {
        // Only opens the sheet; the actual capture starts from the sheet's share or save actions.
        ShareButton(onShare = { state.showShareSheet = true })
    }
}

/**
 * Scrollable body of a loaded record: hero photo, story card and the optional sections, with the
 * action bar drawn over the bottom edge unless the state is read-only.
 */
@Composable
private fun ArchiveDetailContent(
    state: ArchiveDetailState,
    detail: ArchiveDetail
) {
    // A Box lets the bottom bar overlay the scrolling column instead of taking part in its layout.
    Box(Modifier.fillMaxSize()) {
        // The 76.dp bottom padding, used when not read-only, leaves room under the last section
        // for the overlaid bottom bar so that section can scroll clear of it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = if (state.readOnly) AppDimensions.spacingLg else 76.dp)
        ) {
            // Tapping the view button in the hero only sets the viewer flag; ArchiveDetailPage
            // draws the viewer.
            HeroPhotoSection(detail = detail, onViewPhoto = { state.showPhotoViewer = true })

            // One horizontal inset is shared by the story card and the sections column so their
            // edges line up.
            val horizontalPadding = AppDimensions.spacingLg
            // negativeTop(24.dp) pulls the card up 24 dp into the hero and shrinks its reserved
            // height by the same amount, so the sections below keep their normal spacing from the
            // card's visible bottom.
            StoryCard(
                detail = detail,
                modifier = Modifier
                    .padding(horizontal = horizontalPadding)
                    .negativeTop(24.dp)
            )

            // The sections are spaced evenly with spacingMd, and a skipped section leaves no gap.
            Column(
                modifier = Modifier
                    .padding(start = horizontalPadding, top = AppDimensions.spacingLg, end = horizontalPadding),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)
            ) {
                // Each section below is drawn only when it has data, so a sparse record shows just
                // the hero and story card.
                if (detail.barMetrics.isNotEmpty()) {
                    MetricsSection(metrics = detail.barMetrics)
                }
                if (detail.compositionSuggestions.isNotEmpty()) {
                    CompositionSection(detail = detail)
                }
                if (detail.cameraParams.isNotEmpty()) {
                    CameraParamsSection(params = detail.cameraParams)
                }
                if (!detail.mentorMessage.isNullOrEmpty()) {
                    MentorSection(message = detail.mentorMessage)
                }
                // Feedback appears when any one of three parts exists: a sentiment value from 1 to
                // 3, at least one issue tag, or a non-empty description. For example, sentiment 0
                // with one tag still shows the section.
                if ((detail.sentiment in 1..3) || detail.issueTagTexts.isNotEmpty() || !detail.feedbackDescription.isNullOrEmpty()) {
                    // Inside the section, the parts that are missing render empty or are skipped.
                    FeedbackSection(detail = detail)
                }
            }
        }

        // Read-only mode drops the bottom bar, and the scroll padding above shrinks to spacingLg
        // to match.
        if (!state.readOnly) {
            // Aligned to BottomCenter of the outer Box, so it stays fixed while the column scrolls
            // underneath.
            ArchiveBottomBar(
                state = state,
                onUnarchive = { state.showUnarchiveDialog = true },
                onOpenPrediction = { AppNav.push("PredictionDetail", mapOf("recordId" to state.recordId)) },
                onAiAdvice = { state.onAiAdviceClick() },
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}

// ── 1. 沉浸式照片背景 ──

@Composable
private fun HeroPhotoSection(
    detail: ArchiveDetail,
    onViewPhoto: () -> Unit,
) {
    // hasPhoto depends only on photoUrl; it gates both the image and the view-full-size button.
    val hasPhoto = !detail.photoUrl.isNullOrEmpty()
    // Uses the thumbnail when it is non-empty, otherwise asks CosImageUrl for a 1080-wide WebP of
    // the full photo, and stays null when there is no photo at all.
    val thumbUrl = detail.thumbnailUrl?.takeIf { it.isNotEmpty() }
        ?: detail.photoUrl?.let { CosImageUrl.buildWebp(it, 1080) }

    // The zero-radius clip keeps the faint cropped backdrop image from drawing past the 240 dp
    // box.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(240.dp)
            .clip(RoundedCornerShape(0.dp)),
    ) {
        // Both checks are needed: a record can have a photo while the derived thumbnail is still
        // empty.
        if (hasPhoto && !thumbUrl.isNullOrEmpty()) {
            // The same image drawn twice: a cropped copy at 25 percent opacity fills the whole
            // box, and the fitted copy above shows the full frame without cropping, so the
            // letterbox bars are tinted by the photo.
            CachedImage(thumbUrl, modifier = Modifier.fillMaxSize().alpha(0.25f), contentScale = ContentScale.Crop)
            // Only this top copy carries a content description, so accessibility services announce
            // the photo once.
            CachedImage(thumbUrl, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit, contentDescription = "实拍作品")
        } else {
            // 渐变底色
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.linearGradient(listOf(Color(0xFFFF8A4C), Color(0xFFE74C5E), Color(0xFF9B59B6), Color(0xFF34495E))),
                ),
            )
        }
        // 底部渐变遮罩（文字可读区）
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(100.dp)
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0x99000000)))),
        )

        // ── EXIF 验证徽章（右上角）──
        detail.exifVerified?.let { exif ->
            if (exif > 0) {
                // The badge appears only for values above zero; a null or non-positive
                // exifVerified hides it. Text and icon come from exifBadgeText and exifBadgeIcon.
                Row(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 12.dp, end = AppDimensions.spacingLg)
                        .background(
                            ComponentScrim.darkThirty,
                            RoundedCornerShape(AppDimensions.radiusFull),
                        )
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The icon and the label are looked up from the same value, so they always
                    // describe the same verification state.
                    Text(exifBadgeIcon(exif), fontSize = 14.sp, color = Color.White)
                    Text(
                        exifBadgeText(exif),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        color = Color.White,
                    )
                }
            }
        }

        // 左下角：日期 + 地址
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth(0.55f)
                .padding(start = AppDimensions.spacingLg, bottom = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start,
            ) {
                // formatDateCN turns a three-part dash date into the Chinese year-month-day form
                // and drops leading zeros from month and day.
                Text(formatDateCN(detail.evaluateDate), fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold, color = Color.White)
                // 有拍摄时间时显示在日期右侧
                detail.shootTime?.takeIf { it.isNotEmpty() }?.let { time ->
                    Text(
                        formatShootTime(time),
                        modifier = Modifier.padding(start = 8.dp),
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 13.sp,
                    )
                }
            }
            // The pin is always drawn; a null address leaves it beside empty text.
            Row(
                modifier = Modifier.padding(top = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The address is limited to one ellipsised line inside a column capped at 55
                // percent of the hero width, which leaves room for the view button on the right.
                Text("📍", fontSize = 14.sp)
                Text(
                    detail.shootAddress ?: "",
                    modifier = Modifier.padding(start = 4.dp),
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 13.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        // 查看大图按钮
        if (hasPhoto) {
            // Placed at BottomEnd on the same band as the date column, which is why that column is
            // capped at 55 percent width.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = AppDimensions.spacingLg, bottom = 24.dp)
                    .background(
                        ComponentScrim.darkFiftyFive,
                        RoundedCornerShape(AppDimensions.radiusFull),
                    )
                    .clickable(onClick = onViewPhoto)
                    .padding(start = 10.dp, top = 6.dp, end = 12.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The whole pill is clickable because clickable is applied before the inner
                // padding.
                Text("🔍", color = Color.White, fontSize = 14.sp)
                // Labels the button for viewing the full-size photo.
                Text("查看大图", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}

/**
 * 追光故事卡片：
 * 标题 + 审美标签 Chip、作品艺术评分、现场场景、详细分析。
 */
@Composable
private fun StoryCard(detail: ArchiveDetail, modifier: Modifier = Modifier) {
    // Colours come from the current theme, so the card follows light and dark palettes.
    val colors = AppTheme.colors

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusXl))
            .padding(16.dp),
    ) {
        // 标题行 + 审美标签 Chip
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted title row takes the leftover width, which pushes the tag chip to the
            // right edge.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Fixed card heading; the title text does not come from the record.
                Text(
                    text = "追光故事",
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Medium,
                )
                // Decorative sparkle after the heading.
                Text(text = "✨", fontSize = 14.sp, modifier = Modifier.padding(start = 6.dp))
            }
            // The chip is drawn only for a non-empty tag; its background and text colours both
            // come from the same colour scheme lookup.
            if (!detail.aestheticTag.isNullOrEmpty()) {
                // Uses aestheticTagBg for the fill and aestheticTagColor for the text.
                Row(
                    modifier = Modifier
                        .background(
                            aestheticTagBg(detail.aestheticTag),
                            RoundedCornerShape(AppDimensions.radiusFull),
                        )
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Decorative tag icon in front of the tag text.
                    Text(text = "🏷️", fontSize = 11.sp)
                    // aestheticTagToText maps the tag code to its display text.
                    Text(
                        text = aestheticTagToText(detail.aestheticTag),
                        color = aestheticTagColor(detail.aestheticTag),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }

        // 作品艺术评分（大号橙色数字）
        Row(
            verticalAlignment = Alignment.Top,
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
        ) {
            // Label above the score value.
            Column {
                // Fixed label for the art score.
                Text(
                    text = "作品艺术评分",
                    color = colors.textTertiary,
                    fontSize = 11.sp,
                )
                // Bottom alignment keeps the large score and the small suffix on one baseline-like
                // line; the suffix's bottom padding lifts it slightly.
                Row(
                    verticalAlignment = Alignment.Bottom,
                    modifier = Modifier.padding(top = 4.dp),
                ) {
                    // archiveNum drops a trailing .0, so 85.0 shows as "85" and 85.5 stays "85.5";
                    // a null score shows "--".
                    Text(
                        text = detail.photoQualityScore?.let { archiveNum(it) } ?: "--",
                        color = colors.textOrange,
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The out-of-100 suffix is shown even when the score is missing.
                    Text(
                        text = "/100",
                        color = colors.textTertiary,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(start = 4.dp, bottom = 6.dp),
                    )
                }
            }
        }

        // 现场场景
        if (!detail.actualScene.isNullOrEmpty()) {
            // The row is omitted when the scene is null or empty.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(top = AppDimensions.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Scene icon, then label, then the scene text.
                Text(text = "🌅", fontSize = 13.sp)
                // Fixed label for the on-site scene.
                Text(
                    text = "现场场景：",
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                )
                // The smart cast to a non-null value relies on the isNullOrEmpty check above.
                Text(
                    text = detail.actualScene,
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        // 详细分析
        if (!detail.analysis.isNullOrEmpty()) {
            // Free-form analysis text with a fixed 20 sp line height so multi-line paragraphs keep
            // even spacing.
            Text(
                text = detail.analysis,
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                lineHeight = 20.sp,
                modifier = Modifier.padding(top = AppDimensions.spacingMd),
            )
        }
    }
}

// Metrics card of the archive detail page, which lists each metric as a name and value row.
@Composable
private fun MetricsSection(metrics: List<ArchiveBarMetric>) {
    // Each metric gets one row: the name takes the weighted width on the left and the value sits
    // right-aligned in orange.
    val colors = AppTheme.colors
    // Card with the shared rounded background used by the other sections.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(14.dp)
    ) {
        // This section is not marked as AI-generated, so no AI badge appears.
        SectionTitle("🌅", "现场回顾", false)
        metrics.forEach { metric ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The name is weighted, so a long name wraps rather than pushing the value off the
                // row.
                Text(
                    metric.name,
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    modifier = Modifier.weight(1f)
                )
                // A null value shows as "--".
                Text(
                    metric.value ?: "--",
                    color = colors.textOrange,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

// Composition-suggestions section of the archive detail page:
// one row per suggestion, with a dot coloured by its level.
@Composable
private fun CompositionSection(detail: ArchiveDetail) {
    // Only called when compositionSuggestions is non-empty.
    val colors = AppTheme.colors

    // Same card style as the other sections.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(14.dp)
    ) {
        // Marked AI-generated, so SectionTitle adds the light AI badge.
        SectionTitle("✂️", "构图改进建议", aiGenerated = true)

        detail.compositionSuggestions.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The 6 dp top padding lines the 8 dp dot up with the first text line of a
                // possibly wrapping suggestion.
                Box(
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .size(8.dp)
                        .background(suggestionDotColor(item.level), CircleShape)
                )
                // Weighted so long suggestions wrap next to the dot instead of overflowing.
                Text(
                    text = item.text,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 8.dp),
                    color = colors.textPrimary,
                    fontSize = 13.sp,
                    lineHeight = 20.sp
                )
            }
        }
    }
}

// Lays out the suggested camera parameters in rows of two cells.
@Composable
private fun CameraParamsSection(params: List<CameraParam>) {
    // Only called with a non-empty list.
    val colors = AppTheme.colors
    // Same card style as the other sections.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(14.dp)
    ) {
        // Marked AI-generated, so the light AI badge is shown.
        SectionTitle("📷", "相机参数建议", aiGenerated = true)
        // chunked(2) splits the list into pairs; for example, five params give rows of 2, 2 and 1,
        // and the last row adds one spacer so its single cell stays half width.
        params.chunked(2).forEach { rowParams ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = AppDimensions.spacingSm),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top
            ) {
                // Every cell and filler shares weight 1f, so each row is split into two equal
                // columns.
                rowParams.forEach { param ->
                    CameraParamCell(param, Modifier.weight(1f))
                }
                // Fill an incomplete row so the cells keep equal widths
                repeat(2 - rowParams.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** 分区标题 */
@Composable
private fun SectionTitle(
    icon: String,
    title: String,
    aiGenerated: Boolean,
    marginBottom: Dp = AppDimensions.spacingMd
) {
    // Icon, title and optional AI badge are spaced 6 dp apart; marginBottom lets a caller tighten
    // the gap to the content below.
    val colors = AppTheme.colors
    // Uses the theme colours for the title.
    Row(modifier = Modifier.padding(bottom = marginBottom), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The icon is an emoji string passed by the caller.
        Text(text = icon, fontSize = 16.sp)
        // Title text in the primary text colour.
        Text(text = title, color = colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
        // Only the light style of the badge is used in section titles.
        if (aiGenerated) AiBadge(style = "light")
    }
}

/**
 * One parameter tile: label, bold value, and an optional small description when desc is non-empty.
 */
@Composable
private fun CameraParamCell(param: CameraParam, modifier: Modifier = Modifier) {
    // The width comes from the caller's modifier, which is the weight in CameraParamsSection.
    Column(
        modifier = modifier
            .background(AppTheme.colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(10.dp)
    ) {
        // Small tertiary label above the value.
        Text(param.label, color = AppTheme.colors.textTertiary, fontSize = 10.sp)
        // The value is the emphasised line of the tile.
        Text(param.value, color = AppTheme.colors.textPrimary, fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 2.dp))
        // An empty desc adds no line, so tiles in the same row can differ in height; the row
        // aligns them to the top.
        if (param.desc.isNotEmpty()) {
            // Small tertiary description text.
            Text(param.desc, color = AppTheme.colors.textTertiary, fontSize = 10.sp, modifier = Modifier.padding(top = 2.dp))
        }
    }
}

/**
 * Mentor message card on the lighter primary background, closed by a right-aligned signature line.
 */
@Composable
private fun MentorSection(message: String?) {
    // Uses a different background from the other sections to set the mentor message apart.
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(AppTheme.colors.primaryLighter, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(14.dp)
    ) {
        // Uses a tighter 8 dp gap below the title than the default spacingMd.
        SectionTitle("💜", "导师寄语", aiGenerated = true, marginBottom = 8.dp)
        // The null fallback is only a guard; ArchiveDetailContent calls this only with a non-empty
        // message.
        Text(
            message ?: "",
            color = AppTheme.colors.textPrimary,
            fontSize = 13.sp,
            lineHeight = 22.sp
        )
        // Fixed signature, right-aligned by filling the width.
        Text(
            "— 追光导师",
            color = AppTheme.colors.textOrange,
            fontSize = AppDimensions.fontSm,
            textAlign = TextAlign.End,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
        )
    }
}

// Feedback section: sentiment, issue tags and description.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FeedbackSection(detail: ArchiveDetail) {
    // Each part renders on its own: the emoji row always appears, tags and description only when
    // present.
    val colors = AppTheme.colors
    // Same card style as the other sections.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(14.dp)
    ) {
        // Not marked AI-generated, so no badge is shown.
        SectionTitle(icon = "🌾", title = "追光收获", aiGenerated = false)
        // Emoji and sentiment text share one row.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // sentimentEmoji returns an empty string outside 1 to 3, so a section shown only for
            // tags or a description starts with an empty emoji slot.
            Text(sentimentEmoji(detail.sentiment), fontSize = 28.sp)
            // A null sentiment text renders as empty.
            Text(
                text = detail.sentimentText.orEmpty(),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(start = 8.dp)
            )
        }
        // FlowRow wraps the tag chips onto new lines when they exceed the card width.
        if (detail.issueTagTexts.isNotEmpty()) {
            // Chips are spaced 8 dp across and 4 dp down.
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Each issue tag becomes a chip on the secondary background.
                for (tag in detail.issueTagTexts) {
                    // Tag text in the secondary colour.
                    Text(
                        text = tag,
                        color = colors.textSecondary,
                        fontSize = 11.sp,
                        modifier = Modifier
                            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
                            .padding(horizontal = 10.dp, vertical = 4.dp)
                    )
                }
            }
        }
        // Description text appears under the tags.
        if (!detail.feedbackDescription.isNullOrEmpty()) {
            // orEmpty is only a guard; the check above already excludes null and empty.
            Text(
                text = detail.feedbackDescription.orEmpty(),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                lineHeight = 20.sp,
                modifier = Modifier.padding(top = AppDimensions.spacingMd)
            )
        }
    }
}

/** 归档态底栏 */
@Composable
private fun ArchiveBottomBar(
    state: ArchiveDetailState,
    onUnarchive: () -> Unit,
    onOpenPrediction: () -> Unit,
    onAiAdvice: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The three buttons split the width equally; the extra 12 dp of bottom padding adds space at
    // the bottom edge.
    val colors = AppTheme.colors
    // The card colour fills the bar so content scrolling underneath does not show through.
    Row(
        modifier = modifier.fillMaxWidth().background(colors.card).padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg, bottom = AppDimensions.spacingSm + 12.dp),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Opens the unarchive confirm dialog through onUnarchive.
        BottomBarButton(text = "↩ 移出档案", filled = false, modifier = Modifier.weight(1f), onClick = onUnarchive)
        // Opens the prediction detail page through onOpenPrediction.
        BottomBarButton(text = "📋 预测详情", filled = false, modifier = Modifier.weight(1f), onClick = onOpenPrediction)
        // The label is chosen in priority order: while generating it shows progress, otherwise it
        // depends on whether advice already exists. The click always goes to onAiAdvice, whichever
        // label is shown.
        BottomBarButton(text = if (state.isGeneratingAdvice) "✦ 生成中..." else if (state.hasAiAdvice()) "✦ 查看AI建议" else "✦ 获取AI建议", filled = true, modifier = Modifier.weight(1f), onClick = onAiAdvice)
    }
}

/** 底部主按钮(可 filled 或 outlined) */
@Composable
private fun BottomBarButton(
    text: String,
    filled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // filled selects the primary fill with inverse text; outlined uses the card fill, a 1 dp
    // border and secondary text.
    val colors = AppTheme.colors
    // The height is fixed at 44 dp and the width comes from the caller's weight.
    Box(
        modifier = modifier
            .height(44.dp)
            .background(
                color = if (filled) colors.primary else colors.card,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
            )
            .border(
                width = if (filled) 0.dp else 1.dp,
                color = if (filled) Color.Transparent else colors.border,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
            )
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // Text colour follows filled so it contrasts with the chosen background.
        Text(
            text = text,
            color = if (filled) colors.textInverse else colors.textSecondary,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Medium,
        )
    }
}

// ---------------------------------------------------------------------------
// 解档确认弹窗(无输入)
// ---------------------------------------------------------------------------

@Composable
private fun UnarchiveConfirmDialog(state: ArchiveDetailState) {
    // While isUnarchiving is set, an outside tap or back press cannot close the dialog and the
    // confirm button is disabled and shows a spinner.
    val colors = AppTheme.colors
    // The dialog has no input field; the confirm button calls state.unarchive.
    AlertDialog(
        onDismissRequest = { if (!state.isUnarchiving) state.showUnarchiveDialog = false },
        title = { Text("解档确认") },
        text = {
            Text(
                "确定要解档吗？\n\n解档后，电子物品将恢复",
            )
        },
        confirmButton = {
            TextButton(
                onClick = { state.unarchive() },
                enabled = !state.isUnarchiving,
            ) {
                // The spinner replaces the label in place, so the button keeps its position while
                // the request runs.
                if (state.isUnarchiving) {
                    // Small 16 dp spinner in the primary colour.
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = colors.primary,
                    )
                } else {
                    // Confirm label shown when no unarchive is running.
                    Text("确定");
                }
            }
        },
        dismissButton = {
            TextButton(
                onClick = { state.showUnarchiveDialog = false },
            ) { Text("取消", color = colors.textSecondary) }
        },
    )
}

/**
 * Full-screen photo viewer: a dark scrim, the photo loaded as a 1920-wide WebP and fitted, and a
 * close button kept clear of the system bars.
 */
@Composable
private fun ArchivePhotoViewer(url: String, onClose: () -> Unit) {
    // The scrim covers the whole page, since this is composed after the main content.
    Box(
        modifier = Modifier.fillMaxSize().background(ComponentScrim.darkNinetyFive),
        contentAlignment = Alignment.TopStart,
    ) {
        // An empty url skips the image and leaves only the scrim and close button.
        if (url.isNotEmpty()) {
            // The image layer has no system-bar padding, so the photo can use the full screen
            // height.
            CachedImage(
                url = CosImageUrl.buildWebp(url, 1920),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
                contentDescription = "实拍大图",
            )
        }
        // 顶部安全区叠加展示“×”关闭按钮，避免被状态栏/刘海遮挡。
        Box(
            modifier = Modifier.fillMaxSize().systemBarsPadding(),
        ) {
            // The 40 dp circle is the whole tap target for onClose.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 8.dp, end = AppDimensions.spacingLg)
                    .size(40.dp)
                    .background(ComponentScrim.white18, CircleShape)
                    .clickable(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) {
                // Cross glyph drawn as text.
                Text(
                    text = "\u2715",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Advice bottom sheet, 80 percent of the height and always fully expanded: a fixed header with the
 * generation time and a close cross, above a scrolling list of advice blocks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ArchiveAiAdvicePanel(state: ArchiveDetailState) {
    // Uses the theme's card colour for the sheet.
    val colors = AppTheme.colors
    // skipPartiallyExpanded makes the sheet open straight to its full height with no half-open
    // stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Only the top corners are rounded; the bottom sits on the screen edge.
    val panelShape = RoundedCornerShape(
        topStart = AppDimensions.radiusXl,
        topEnd = AppDimensions.radiusXl,
        bottomStart = 0.dp,
        bottomEnd = 0.dp
    )

    // A dismiss request is ignored while isGeneratingAdvice is set, so showAiAdvicePanel stays
    // true until generation ends.
    ModalBottomSheet(
        onDismissRequest = {
            if (!state.isGeneratingAdvice) state.showAiAdvicePanel = false
        },
        sheetState = sheetState,
        containerColor = colors.card,
        shape = panelShape,
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.8f)
    ) {
        // The header has a fixed 52 dp height and the content column takes the rest of the space.
        Column(modifier = Modifier.fillMaxSize()) {
            // 头部区域
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .padding(horizontal = AppDimensions.spacingLg),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Robot emoji, title and AI badge on the left of the header.
                Text(text = "🤖", fontSize = AppDimensions.fontMd)
                // Fixed panel title.
                Text(
                    text = "AI拍摄建议",
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Bold,
                    color = colors.textPrimary,
                    modifier = Modifier.padding(start = 6.dp)
                )
                // Default style badge, unlike the light one used in section titles.
                AiBadge()
                // The spacer pushes the timestamp and close cross to the right end.
                Spacer(Modifier.weight(1f))
                // The time appears only when a result with a non-empty generatedAt exists;
                // formatAdviceTime cuts it to date plus hour and minute.
                state.aiAdviceResult?.generatedAt?.takeIf { it.isNotEmpty() }?.let { isoStr ->
                    Text(
                        text = formatAdviceTime(isoStr),
                        fontSize = AppDimensions.fontXs,
                        color = colors.textTertiary,
                        modifier = Modifier.padding(end = 8.dp)
                    )
                }
                // Follows the same rule as swipe dismissal: the cross does nothing while
                // generating.
                Text(
                    text = "✕",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = colors.textTertiary,
                    modifier = Modifier.clickable {
                        if (!state.isGeneratingAdvice) state.showAiAdvicePanel = false
                    }
                )
            }

            // 可滚动内容区
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = AppDimensions.spacingLg,
                        top = AppDimensions.spacingLg,
                        end = AppDimensions.spacingLg,
                        bottom = AppDimensions.spacingXl
                    ),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)
            ) {
                // 加载中
                if (state.isGeneratingAdvice && state.streamingBlocks.isEmpty()) {
                    // The spinner shows only before the first block arrives. Once streamingBlocks
                    // has an entry, the blocks replace it even though generation is still running.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(AppDimensions.spacingXl),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // Small 16 dp spinner in the primary colour.
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                            color = colors.primary
                        )
                        // Loading label beside the spinner.
                        Text(
                            "AI正在分析照片...",
                            fontSize = AppDimensions.fontSm,
                            color = colors.textSecondary,
                            modifier = Modifier.padding(start = AppDimensions.spacingSm)
                        )
                    }
                }
                // 流式展示 blocks
                state.streamingBlocks.forEach { block ->
                    ArchiveAdviceBlock(block)
                }
            }
        }
    }
}

/**
 * Picks one renderer per block from its type string; types not listed are skipped and draw
 * nothing.
 */
@Composable
private fun ArchiveAdviceBlock(block: AdviceBlock) {
    // Matching is exact and case-sensitive.
    when (block.type) {
        "section" -> AdviceSectionHeader(block)
        "paragraph" -> AdviceParagraph(block)
        "paramCard" -> AdviceParamCardBlock(block)
        "tip" -> AdviceTip(block)
        "list" -> AdviceListBlock(block)
        "metrics" -> AdviceMetrics(block)
        "reject" -> ArchiveRejectCard(block)
        "photoQualityScore" -> AdvicePhotoQualityCard(block)
        else -> { /* unknown block type: skip */ }
    }
}

/**
 * Rejection card on the danger background: the reason code becomes a title through
 * archiveRejectTitle, with the optional explanatory text underneath.
 */
@Composable
private fun ArchiveRejectCard(block: AdviceBlock) {
    // Uses the theme's danger colours.
    val colors = AppTheme.colors
    // The danger background marks the whole card as a rejection.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.dangerBg, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingLg),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
    ) {
        // Warning emoji and title share one row.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        ) {
            // Warning emoji before the title.
            Text("⚠️", fontSize = AppDimensions.fontMd)
            // A null reason becomes an empty string, which falls to the generic title.
            Text(
                text = archiveRejectTitle(block.reason.orEmpty()),
                color = colors.danger,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
        }
        // An empty or null text adds no second line.
        block.text?.takeIf { it.isNotEmpty() }?.let { text ->
            Text(
                text = text,
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                lineHeight = 20.sp,
            )
        }
    }
}

/**
 * Section heading inside the advice list.
 */
@Composable
private fun AdviceSectionHeader(block: AdviceBlock) {
    // Only "h1" gets the larger font; any other level, including null, uses fontBase.
    val level = block.level
    // The extra top padding separates the heading from the previous block.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingMd, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The icon is chosen from block.id; ids not in the table get the default pin icon.
        Text(text = adviceSectionIcon(block.id), fontSize = AppDimensions.fontBase)
        // A null title renders as empty.
        Text(
            text = block.title.orEmpty(),
            color = AppTheme.colors.textPrimary,
            // Top-level headings get the larger font
            fontSize = if (level == "h1") AppDimensions.fontMd else AppDimensions.fontBase,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Plain paragraph block; a null text renders as empty.
 */
@Composable
private fun AdviceParagraph(block: AdviceBlock) {
    // Fills the width with a 22 sp line height.
    Text(
        text = block.text.orEmpty(),
        modifier = Modifier.fillMaxWidth(),
        color = AppTheme.colors.textSecondary,
        fontSize = AppDimensions.fontSm,
        lineHeight = 22.sp,
    )
}

/**
 * Tip row on the info background: icon from block.icon and text that wraps next to it.
 */
@Composable
private fun AdviceTip(block: AdviceBlock) {
    // Uses the theme's info background.
    val colors = AppTheme.colors
    // Top alignment keeps the icon beside the first line of a wrapping tip.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.infoBg, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalAlignment = Alignment.Top,
    ) {
        // An unknown or null icon falls back to the lightbulb emoji.
        Text(text = adviceIconEmoji(block.icon), fontSize = AppDimensions.fontMd)
        // Weighted so the tip text wraps in the remaining width.
        Text(
            text = block.text.orEmpty(),
            modifier = Modifier.weight(1f),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontSm,
            lineHeight = 20.sp,
        )
    }
}

// Photo quality card: score and tag header with the card's text, plus a score gauge.
@Composable
private fun AdvicePhotoQualityCard(block: AdviceBlock) {
    // Uses the theme colours for the card.
    val colors = AppTheme.colors
    // A null score counts as 0, and the value is rounded half up; for example 87.6 becomes 88.
    val score = (block.score ?: 0.0).roundToInt()
    // The score is coloured by qualityScoreColor, so 88 is success, 72 to 87 is warning and below
    // that is tertiary.
    val scoreColor = qualityScoreColor(score)

    // Header row above, gauge bar below.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingLg),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
    ) {
        // The header holds the score column and, when present, the text to its right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        ) {
            // Score line and tag chip stacked on the left.
            Column {
                // Picture emoji, then the score with its suffix.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Picture emoji before the score.
                    Text(
                        "🖼️",
                        fontSize = AppDimensions.fontMd,
                    )
                    // The score and its suffix are aligned at the bottom.
                    Row(
                        verticalAlignment = Alignment.Bottom,
                        modifier = Modifier.padding(start = 4.dp),
                    ) {
                        // The rounded integer is shown, not the raw score.
                        Text(
                            "$score",
                            fontSize = AppDimensions.fontLg,
                            fontWeight = FontWeight.Bold,
                            color = scoreColor,
                        )
                        // Score unit suffix.
                        Text(
                            "分",
                            fontSize = AppDimensions.fontXs,
                            color = colors.textTertiary,
                        )
                    }
                }
                // The tag chip is always drawn; with a null tag its colour lookup gets an empty
                // string and falls to the neutral case.
                Text(
                    aestheticTagToText(block.tag),
                    fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium,
                    color = colors.textInverse,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .background(aestheticTagColor(block.tag.orEmpty()), RoundedCornerShape(AppDimensions.radiusSm))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                )
            }
            // Read into a local so the null check can smart-cast it.
            val text = block.text
            // Without text, the score column stands alone in the header.
            if (!text.isNullOrEmpty()) {
                // Weighted to take the width left over by the score column.
                Text(
                    text,
                    fontSize = AppDimensions.fontSm,
                    color = colors.textSecondary,
                    lineHeight = 20.sp,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // Gauge bar
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .background(colors.gaugeTrack, RoundedCornerShape(AppDimensions.radiusSm)),
        ) {
            // The fill fraction is the score clamped to 0..100 and divided by 100, so 150 fills
            // the whole track and a negative score draws nothing; 88 fills 88 percent.
            Box(
                modifier = Modifier
                    .fillMaxWidth(score.coerceIn(0, 100) / 100f)
                    .fillMaxHeight()
                    .background(scoreColor, RoundedCornerShape(AppDimensions.radiusSm)),
            )
        }
    }
}

// Draws the advice list block: one column of rows, where each row shows a marker
// (number or bullet, coloured by the advice level) and the advice text.
@Composable
private fun AdviceListBlock(block: AdviceBlock) {
    // Uses the theme colours for the list.
    val colors = AppTheme.colors
    // Only an explicit true numbers the list; null or false gives bullets.
    val ordered = block.ordered == true
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
    ) {
        (block.items ?: emptyList()).forEachIndexed { index, item ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                // Numbering starts at 1 from the zero-based index, so the third item shows "3.".
                Text(
                    text = if (ordered) "${index + 1}." else "•",
                    color = adviceLevelColor(item.level),
                    fontSize = AppDimensions.fontSm,
                )
                // Falls back from text to label, and to an empty string when both are null.
                Text(
                    text = item.text ?: item.label.orEmpty(),
                    modifier = Modifier.weight(1f),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    lineHeight = 20.sp,
                )
            }
        }
    }
}

// Draws the advice metrics block, laying out each advice item as a label and a value row.
@Composable
private fun AdviceMetrics(block: AdviceBlock) {
    // Uses the theme colours for the metrics card.
    val colors = AppTheme.colors
    // Background card holding one row per item.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null items list draws an empty card.
        block.items ?.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The label takes the weighted width and a null label renders empty.
                Text(
                    text = item.label.orEmpty(),
                    modifier = Modifier.weight(1f),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm
                )
                // A null value shows as "--".
                Text(
                    text = item.value ?: "--",
                    color = colors.textOrange,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Bold
                )
            }
        } }
}

// ── 建议卡片内容块 ──

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AdviceParamCardBlock(block: AdviceBlock) {
    // Parameter tiles flow and wrap across lines; each tile is only as wide as its content.
    val colors = AppTheme.colors
    // The same spacing is used between tiles and between lines.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
    ) {
        // A null items list draws nothing.
        block.items?.forEach { item ->
            Column(
                modifier = Modifier
                    .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
                    .padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // 参数标签
                Text(
                    text = item.label ?: item.param ?: "",
                    color = colors.textTertiary,
                    fontSize = 10.sp,
                )
                // 参数值
                Text(
                    text = item.value ?: "",
                    modifier = Modifier.padding(top = 2.dp),
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Bold,
                )
                // 补充说明
                val desc = item.desc
                // A null or empty desc adds no line.
                if (!desc.isNullOrEmpty()) {
                    // Small tertiary description text.
                    Text(
                        text = desc,
                        modifier = Modifier.padding(top = 2.dp),
                        color = colors.textTertiary,
                        fontSize = 10.sp,
                    )
                }
            }
        }
    }
}

// ── 辅助函数 ──

/** 建议分区 ID → emoji */
private fun adviceSectionIcon(sectionId: String?): String = when (sectionId) {
    "overview" -> "\uD83D\uDCCB"
    "comparison" -> "\uD83D\uDCCA"
    "camera" -> "\uD83D\uDCF7"
    "location" -> "\uD83D\uDCCD"
    "summary" -> "\u2728"
    "composition" -> "\uD83C\uDFA8"
    else -> "\uD83D\uDCCC"
}

/** 要点 icon → emoji */
private fun adviceIconEmoji(icon: String?): String = when (icon) {
    "camera" -> "\uD83D\uDCF7"       // 📷
    "clock" -> "\uD83D\uDD50"        // 🕐
    "warning" -> "\u26A0\uFE0F"      // ⚠️
    "star" -> "\u2B50"               // ⭐
    else -> "\uD83D\uDCA1"           // 💡
}

/** 要点 level → 颜色 */
@Composable
private fun adviceLevelColor(level: String?) = when (level) {
    "success" -> AppTheme.colors.success
    "info" -> AppTheme.colors.info
    "warning" -> AppTheme.colors.warning
    "danger" -> AppTheme.colors.danger
    else -> AppTheme.colors.primary
}

/** reject 原因编码 → 中文标题 */
private fun archiveRejectTitle(reason: String): String = when (reason) {
    "not_sunset" -> "非日落主题"
    "not_sunrise" -> "非日出主题"
    "screenshot_or_webimage" -> "截图或网络图片"
    "date_mismatch" -> "拍摄日期不匹配"
    "no_photo" -> "未上传照片"
    "photo_locked" -> "照片已锁定"
    else -> "校验未通过"
}

/** 质量分 → 颜色 */
@Composable
private fun qualityScoreColor(score: Int) = when {
    // Thresholds are checked from high to low: 88 or more is success, for example 90.
    score >= 88 -> AppTheme.colors.success
    // 72 up to 87 is warning, for example 72 itself; anything lower, including the 0 used for a
    // missing score, is tertiary.
    score >= 72 -> AppTheme.colors.warning
    else -> AppTheme.colors.textTertiary
}

/** 负 top 偏移：内容上移 value，并按同样高度缩减占位 */
private fun Modifier.negativeTop(value: Dp): Modifier =
    this.layout { measurable, constraints ->
        val p = measurable.measure(constraints)
        // Converts the dp offset to pixels at the current density; at density 2, 24 dp becomes 48
        // px.
        val shift = value.roundToPx()
        // The reported height is the measured height minus the shift, so a 300 px card reports 252
        // px and the next sibling starts right after the visible part.
        layout(p.width, p.height - shift) {
            // Placing at -shift draws the content above its slot, over the preceding hero section.
            p.place(0, -shift)
        }
    }

/** EXIF 校验标签 → 中文 */
private fun exifBadgeText(verified: Int): String = when (verified) {
    // The three known values map to a label; any other positive value shows the pending label.
    1 -> "原图直出"
    // Label for value 2.
    2 -> "EXIF 存疑"
    // Label for value 3.
    3 -> "非原图"
    else -> "待校验"
}

/**
 * Mirrors exifBadgeText case for case, with the hourglass for any value outside 1 to 3.
 */
private fun exifBadgeIcon(verified: Int): String = when (verified) {
    // Check mark for value 1.
    1 -> "\u2713"   // ✓
    // Warning sign for value 2.
    2 -> "\u26A0"   // ⚠
    // Cross for value 3.
    3 -> "\u2715"   // ✕
    else -> "\u23F3" // ⏳
}

// Loading and error placeholders for the archive detail page.

@Composable
private fun ArchiveDetailLoading() {
    // Spinner and label centred in the space below the top bar.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 32 dp spinner in the primary colour.
        CircularProgressIndicator(
            modifier = Modifier.size(32.dp),
            color = AppTheme.colors.primary,
            strokeWidth = 3.dp,
        )
        // Loading label under the spinner.
        Text(
            text = "加载中...",
            modifier = Modifier.padding(top = 12.dp),
            color = AppTheme.colors.textTertiary,
            fontSize = AppDimensions.fontSm,
        )
    }
}

/**
 * Shown when loading ends without a detail; the orange text is the only action and pops back.
 */
@Composable
private fun ArchiveDetailError() {
    // Uses the theme colours for the texts.
    val c = AppTheme.colors
    // Content centred in the space below the top bar.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Large empty-mailbox emoji.
        Text(text = "📭", fontSize = 48.sp)
        // Error message shared by a missing record and a failed load.
        Text(
            text = "记录不存在或加载失败",
            modifier = Modifier.padding(top = 12.dp),
            color = c.textSecondary,
            fontSize = AppDimensions.fontBase,
        )
        // clickable comes before the padding, so the 8 dp gap above the text is also tappable.
        Text(
            text = "点击返回",
            modifier = Modifier
                .clickable { AppNav.pop() }
                .padding(top = 8.dp),
            color = c.textOrange,
            fontSize = AppDimensions.fontSm,
        )
    }
}

/**
 * Converts a year-month-day dash string into Chinese form; the year is kept as written and month
 * and day pass through toIntOrNull, which drops leading zeros, so "05" and "07" become 5 and 7.
 */
private fun formatDateCN(dateStr: String): String {
    // An empty input gives an empty string.
    if (dateStr.isEmpty()) return ""
    // Splitting on dashes is the only parsing step.
    val parts = dateStr.split('-')
    // Any input without exactly three dash-separated parts is returned unchanged.
    if (parts.size != 3) return dateStr
    // The inline returns hand back the original string when the month or day is not numeric.
    return "${parts[0]}年${parts[1].toIntOrNull() ?: return dateStr}月${parts[2].toIntOrNull() ?: return dateStr}日"
}

/** Takes the five characters after the first space (the clock time), or the whole string. */
private fun formatShootTime(timeStr: String): String {
    // An empty input gives an empty string.
    if (timeStr.isEmpty()) return ""
    // Only the first space is used.
    val idx = timeStr.indexOf(' ')
    // For "day 18:42:10" the space is at index 3, and substring(4, 9) gives "18:42". A leading
    // space (idx 0) or fewer than five characters after the space returns the input unchanged.
    return if (idx > 0 && timeStr.length >= idx + 6) timeStr.substring(idx + 1, idx + 6) else timeStr
}

/**
 * Values 1, 2 and 3 get an emoji; null or anything else gives an empty string, which matches the
 * 1..3 range checked in ArchiveDetailContent.
 */
private fun sentimentEmoji(sentiment: Int?): String = when (sentiment) {
    // Emoji for sentiment 1.
    1 -> "😊"
    // Emoji for sentiment 2.
    2 -> "😐"
    // Emoji for sentiment 3.
    3 -> "🌧️"
    else -> ""
}

/**
 * Dot colour for a composition suggestion level; unlike adviceLevelColor there is no danger case,
 * so "danger" falls to primary here.
 */
@Composable
private fun suggestionDotColor(level: String): Color {
    // Uses the theme colours.
    val c = AppTheme.colors
    // Unrecognised levels use the primary colour.
    return when (level) {
        "success" -> c.success
        "info" -> c.info
        "warning" -> c.warning
        else -> c.primary
    }
}

/** Joins the date part and the first five characters of the time part, or returns the input. */
private fun formatAdviceTime(isoStr: String): String {
    // An empty input gives an empty string.
    if (isoStr.isEmpty()) return ""
    // Replacing T with a space lets an ISO timestamp and a space-separated one share the same
    // split.
    val normalized = isoStr.replace('T', ' ')
    // Splits into date and time parts on spaces.
    val parts = normalized.split(' ')
    // For a date, then "T18:42:10Z", the result is the date followed by "18:42"; input with no T
    // or space is returned unchanged.
    return if (parts.size >= 2) {
        // The date part is kept as written.
        val datePart = parts[0]
        // take(5) keeps hour and minute and also works when the time part is shorter than five
        // characters.
        val timePart = parts[1].take(5)
        "$datePart $timePart"
    } else isoStr
}

/** 统计数字：整数去 .0，保留原始精度 */
private fun archiveNum(value: Double): String {
    // Drops the fraction only for whole numbers under 1e15, where converting to Long is exact. So
    // 85.0 gives "85", 85.5 stays "85.5", 1e16 prints as "1.0E16", and NaN fails the floor
    // comparison and prints "NaN".
    return if (value == kotlin.math.floor(value) && kotlin.math.abs(value) < 1e15) {
        // Printing through Long removes the trailing ".0".
        value.toLong().toString()
    } else {
        // Non-whole or very large values use Double's default text form.
        value.toString()
    }
}

/**
 * Text colour for an aesthetic tag, chosen from the scheme name returned by
 * aestheticTagColorScheme; any other scheme falls to textTertiary.
 */
@Composable
private fun aestheticTagColor(tag: String): Color {
    // Uses the theme colours.
    val c = AppTheme.colors
    // The scheme is matched by exact name; aestheticTagBg uses the same names for the chip
    // background.
    return when (aestheticTagColorScheme(tag)) {
        "purple-orange" -> c.purple
        "orange" -> c.orangeTitle
        "blue" -> c.info
        else -> c.textTertiary
    }
}

/**
 * Chip background for an aesthetic tag, chosen from the same scheme names as aestheticTagColor so
 * fill and text stay paired; an unknown scheme uses backgroundSecondary.
 */
@Composable
private fun aestheticTagBg(tag: String): Color {
    // Uses the theme colours.
    val c = AppTheme.colors
    // The scheme is looked up from the tag and matched by exact name.
    return when (aestheticTagColorScheme(tag)) {
        "purple-orange" -> c.successBg
        "orange" -> c.primaryLighter
        "blue" -> c.infoBg
        else -> c.backgroundSecondary
    }
}
