/*
 * Renders the overlays and the bottom sheet of the prediction detail page: three confirmation
 * dialogs (delete record, delete photo, replace photo), a save-success card, a full-screen photo
 * preview, and a feedback sheet that shows the shot photo and collects a sentiment, improvement
 * tags and a free-text note. Every public composable reads and writes one shared
 * PredictionDetailState. Visibility and form flags such as showDeleteDialog, previewVisible,
 * feedbackSentiment and feedbackTags are set directly here, while the real work (delete, replace,
 * save) is handed to callbacks passed in by the caller. The dialogs are assembled from shared
 * private pieces: a scrim, a circled icon, a title, a centred body and ghost/solid buttons. Each
 * overlay draws a full-size scrim first and a full-size centring Box after it, so the card paints
 * above the scrim in the same container. The busy flags isDeleting, isDeletingPhoto and
 * isSavingArchive gate both dismissal and the confirm action while work is running.
 */
package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import androidx.compose.runtime.remember
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import coil3.request.ImageRequest
import com.jaltara.snapwhen.domain.util.CosImageUrl
import com.jaltara.snapwhen.ui.component.ComponentScrim
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.draw.alpha
import com.jaltara.snapwhen.ui.component.CachedImage
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

// Delete-confirmation overlay for a prediction record: a dimmed scrim with a centred card
// that shows a warning icon, a title, a message and cancel/delete buttons.
@Composable
fun DeleteRecordConfirmOverlay(
    state: PredictionDetailState,
    onConfirm: () -> Unit
) {
    val colors = AppTheme.colors
    // Records that already have a photo get an extra hint that the photo is kept.
    val hasPhoto = state.detail?.status == "photo_uploaded" || state.detail?.status == "verified"
    // Both texts share the irreversibility warning, and only the photo case adds the note about
    // the photo library. For example, status "verified" picks the longer text. A null detail
    // yields a null status, so hasPhoto is false and the short text is shown.
    val description = if (hasPhoto) {
        "删除后不可恢复，确定要删除这条预测记录吗？照片将保留在\"我的照片\"中。"
    } else {
        "删除后不可恢复，确定要删除这条预测记录吗？"
    }

    // The scrim is emitted before the card Box so that the card draws on top of it. While
    // isDeleting is true the scrim's click is disabled, so tapping outside cannot close the dialog
    // mid-delete. Dismissing only clears showDeleteDialog.
    ConfirmOverlayScrim(enabled = !state.isDeleting, onDismiss = { state.showDeleteDialog = false })

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The card is 72% of the available width. It is clipped before the background is painted,
        // so the fill follows the rounded corners. The Column has no padding of its own, so each
        // child supplies its own spacing.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .clip(RoundedCornerShape(AppDimensions.radiusXl))
                .background(colors.card),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The icon's top padding of spacingXl is the only gap between the card's top edge and
            // its content.
            ConfirmIcon(
                symbol = "🗑",
                tint = colors.danger,
                bg = colors.dangerBg,
                top = AppDimensions.spacingXl
            )

            ConfirmTitle("删除预测记录")
            ConfirmBody(description)

            // The bottom row pads the card's sides and bottom, and gives both buttons weight 1f,
            // so they split the width equally with spacingSm between them.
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
                // Cancel only hides the dialog by clearing showDeleteDialog. It never calls
                // onConfirm.
                ConfirmGhostButton(
                    text = "取消",
                    modifier = Modifier.weight(1f),
                    onClick = { state.showDeleteDialog = false }
                )
                // The label and the enabled flag both follow isDeleting, so taps during a running
                // delete do nothing. onConfirm is passed straight through, and this composable
                // does not clear showDeleteDialog on confirm.
                ConfirmSolidButton(
                    text = if (state.isDeleting) "删除中..." else "删除",
                    color = colors.danger,
                    enabled = !state.isDeleting,
                    modifier = Modifier.weight(1f),
                    onClick = onConfirm
                )
            }
        }
    }
}

/**
 * Confirmation dialog for deleting the uploaded photo. It uses the same card layout as the record
 * dialog, with body text chosen from the upload counters on state.detail.
 */
@Composable
fun DeletePhotoConfirmOverlay(
    state: PredictionDetailState,
    onConfirm: () -> Unit,
) {
    val colors = AppTheme.colors
    val detail = state.detail
    // Once the upload limit is reached, deleting the photo means no further upload is possible.
    val atLimit = detail?.maxPhotoUploadCount != null &&
        detail.photoUploadCount != null &&
        detail.photoUploadCount!! >= detail.maxPhotoUploadCount!!
    // The dismiss lambda is remembered with state as its key, so the same instance is reused
    // across recompositions until a different state object is passed. It is only used by the
    // scrim.
    val dismiss = remember(state) { { state.showDeletePhotoDialog = false } }
    // Outside taps are ignored while isDeletingPhoto is true, matching the disabled confirm button
    // below.
    ConfirmOverlayScrim(enabled = !state.isDeletingPhoto, onDismiss = dismiss)
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .clip(RoundedCornerShape(AppDimensions.radiusXl))
                .background(colors.card),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The top padding of spacingXl separates the icon from the card edge, as in the record
            // dialog.
            ConfirmIcon(symbol = "📷", tint = colors.danger, bg = colors.dangerBg, top = AppDimensions.spacingXl)
            ConfirmTitle("删除实拍照片")
            // atLimit is true only when both counters are present and used reaches the maximum.
            // For example, photoUploadCount 3 with maxPhotoUploadCount 3 picks the "no more
            // uploads" text. A count of 2 with a max of 3, or either value null, picks the "can
            // re-upload" text.
            ConfirmBody(
                if (atLimit) {
                    "本次删除后将无法再上传照片（已达3次上传上限）。已生成的AI建议也会一并清除。确定要删除吗？"
                } else {
                    "删除后可重新上传照片，但已生成的AI建议也会一并清除。确定要删除吗？"
                }
            )
            // Same button row geometry as the record dialog: spacingLg on the sides and bottom,
            // and spacingXl above.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingXl,
                        end = AppDimensions.spacingLg, bottom = AppDimensions.spacingLg),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel builds its own remembered lambda with the same effect as dismiss, which
                // is clearing showDeletePhotoDialog.
                ConfirmGhostButton("取消", Modifier.weight(1f), remember(state) { { state.showDeletePhotoDialog = false } })
                // Label and enabled follow isDeletingPhoto. Confirm forwards to onConfirm without
                // touching the dialog flag.
                ConfirmSolidButton(
                    text = if (state.isDeletingPhoto) "删除中..." else "删除",
                    color = colors.danger,
                    enabled = !state.isDeletingPhoto,
                    modifier = Modifier.weight(1f),
                    onClick = onConfirm,
                )
            }
        }
    }
}

// Replace-photo confirmation overlay: a scrim with a centred card that explains the
// consequences and offers a cancel button and a confirm button.

@Composable
fun ReplacePhotoConfirmOverlay(
    state: PredictionDetailState,
    onConfirm: () -> Unit,
) {
    // Unlike the delete dialogs, this overlay has no busy flag, so its scrim is always
    // dismissible.
    val colors = AppTheme.colors

    // 遮罩遮盖整屏，点击关闭弹窗
    ConfirmOverlayScrim(true) { state.showReplacePhotoConfirm = false }

    // 居中的弹窗文案卡片（宽度为屏幕的72%）
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // No verticalArrangement is given, so children stack from the top, as in the other
        // dialogs.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .clip(RoundedCornerShape(AppDimensions.radiusXl))
                .background(colors.card),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // 标志图标
            ConfirmIcon("↻", colors.textOrange, colors.primaryLighter, AppDimensions.spacingXl)
            // The title is followed by a body that splices in state.replaceRemainingText() between
            // the warning and the closing question. Whatever that method returns appears verbatim
            // inside the sentence.
            ConfirmTitle("更换照片并重新获取建议")
            ConfirmBody("更换后需要重新拍摄并重新获取AI建议，当前已生成的AI建议与照片评分会被清除。${state.replaceRemainingText()}确定要继续吗？")

            // 顶对齐的两个按钮行（第一个取消，第二个更换照片）
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingXl, end = AppDimensions.spacingLg, bottom = AppDimensions.spacingLg),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel only clears showReplacePhotoConfirm.
                ConfirmGhostButton("取消", Modifier.weight(1f)) {
                    state.showReplacePhotoConfirm = false
                }
                // The confirm button is always enabled (true is passed). Its primary colour
                // differs from the danger-red delete dialogs.
                ConfirmSolidButton("更换照片", colors.primary, true, Modifier.weight(1f)) {
                    // The dialog flag is cleared before onConfirm runs, so the confirmation is
                    // already closed when the caller starts the replacement flow.
                    state.showReplacePhotoConfirm = false
                    onConfirm()
                }
            }
        }
    }
}

// Card shown after a save, with its scrim, success badge, status rows and the two action texts.
@Composable
fun SaveSuccessOverlay(
    state: PredictionDetailState,
    onClose: () -> Unit,
    onOpenArchive: () -> Unit
) {
    // Success card shown after saving. The scrim and the "continue" text both call onClose, and
    // the gradient button calls onOpenArchive.
    val colors = AppTheme.colors

    // The scrim is always enabled here, so tapping outside the card is another way to reach
    // onClose.
    ConfirmOverlayScrim(enabled = true, onDismiss = onClose)
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The card is wider than the confirm dialogs (80% rather than 72%). Its horizontal padding
        // is applied after clipping, so it insets the content inside the rounded background.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .clip(RoundedCornerShape(AppDimensions.radiusXl))
                .background(colors.card)
                .padding(horizontal = AppDimensions.spacingLg),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs)
        ) {
            // The 80dp frame holds two layers: a gradient circle filling it, and a small check
            // badge aligned to its bottom-end corner. The badge therefore overlaps the circle's
            // edge.
            Box(
                modifier = Modifier
                    .padding(top = AppDimensions.spacingXl)
                    .size(80.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Clipping with radiusFull turns the square into a circle. The 145° gradient runs
                // from primaryLight at 0, to primary at 0.55, to sunGold at 1.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(AppDimensions.radiusFull))
                        .angledGradientBackground(
                            angleDeg = 145f,
                            stops = listOf(
                                colors.primaryLight to 0f,
                                colors.primary to 0.55f,
                                ComponentPalette.sunGold to 1f
                            ),
                            shape = RoundedCornerShape(AppDimensions.radiusFull)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "📷",
                        color = Color.White,
                        fontSize = 32.sp
                    )
                }
                // The modifier order is clip, then background, then border. The white 2dp ring is
                // drawn over the success fill, which separates the badge from the gradient beneath
                // it.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(colors.success)
                        .border(2.dp, Color.White, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "✓",
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // The headline is followed by an emoji padded 4dp to its start, centred vertically on
            // the same line.
            Row(
                modifier = Modifier.padding(top = AppDimensions.spacingMd),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "已保存到你的追光档案",
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontLg,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "📸",
                    modifier = Modifier.padding(start = 4.dp),
                    fontSize = AppDimensions.fontLg
                )
            }

            // The count sentence is split into three Text nodes, so the number can use its own
            // colour, size and weight. For example, archiveCountAfterSave = 7 renders the number 7
            // in bold orange between the two grey fragments.
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "你的第 ",
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm
                )
                Text(
                    text = state.archiveCountAfterSave.toString(),
                    color = colors.textOrange,
                    fontSize = AppDimensions.fontMd,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = " 次追光记录已归档",
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm
                )
            }
            // The thank-you line follows, with spacingSm above it and an emoji at 13sp.
            Row(
                modifier = Modifier.padding(top = AppDimensions.spacingSm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "你的实拍数据会帮助更多摄影师选对追光时机",
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm
                )
                Text(
                    text = "❤️",
                    modifier = Modifier.padding(start = 4.dp),
                    fontSize = 13.sp
                )
            }

            // Padding comes after height, so the top spacing is taken out of the 46dp. The clipped
            // gradient pill is therefore 46dp minus spacingLg tall. The whole pill is the click
            // target for onOpenArchive.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .padding(top = AppDimensions.spacingLg)
                    .clip(RoundedCornerShape(AppDimensions.radiusLg))
                    .angledGradientBackground(
                        angleDeg = 135f,
                        stops = listOf(colors.primary to 0f, colors.primaryLight to 1f),
                        shape = RoundedCornerShape(AppDimensions.radiusLg)
                    )
                    .clickable { onOpenArchive() },
                contentAlignment = Alignment.Center
            ) {
                // The label uses textInverse so that it reads against the primary gradient.
                Text(
                    text = "查看我的追光档案",
                    color = colors.textInverse,
                    fontSize = AppDimensions.fontMd,
                    fontWeight = FontWeight.Medium
                )
            }

            // clickable is applied after padding, so only the text itself, not its surrounding
            // spacing, responds with onClose.
            Text(
                text = "继续浏览",
                modifier = Modifier
                    .padding(top = AppDimensions.spacingSm, bottom = AppDimensions.spacingLg)
                    .clickable(onClick = onClose),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontSm
            )
        }
    }
}

// Full-screen photo preview; tapping anywhere or the close button hides it,
// and a failed load retries once at the lower fallback resolution.
@Composable
fun PhotoPreviewOverlay(state: PredictionDetailState) {
	// The context is needed to build the coil ImageRequest below.
	val context = LocalContext.current
	// The dismiss lambda is remembered per state. It is shared by the background and the close
	// button and only clears previewVisible.
	val onDismiss = remember(state) { { state.previewVisible = false } }
	// On a load error the flag is set only if it is still false. Switching to fallback changes the
	// request URL, which makes AsyncImage load again at the smaller width. A second error finds
	// the flag already true, so no further retry is triggered.
	val onError = remember(state) {
		{ _: AsyncImagePainter.State.Error ->
			if (!state.previewFallback) state.previewFallback = true
		}
	}
	// The darkNinetyFive backdrop fills the screen and is itself clickable, so a tap on the image
	// area closes the preview.
	Box(
		modifier = Modifier
			.fillMaxSize()
			.background(ComponentScrim.darkNinetyFive)
			.clickable(onClick = onDismiss),
		contentAlignment = Alignment.TopStart
	) {
		// The URL is built from previewUrl with width 1920, or 1080 once previewFallback is true.
		// ContentScale.Fit keeps the whole photo visible inside the screen bounds.
		AsyncImage(
			model = ImageRequest.Builder(context)
				.data(CosImageUrl.buildWebp(state.previewUrl, if (state.previewFallback) 1080 else 1920))
				.build(),
			contentDescription = "实拍照片预览",
			modifier = Modifier
				.fillMaxSize(),
			onError = onError,
			contentScale = ContentScale.Fit
		)
		// statusBarsPadding keeps the 44dp close target below the system status bar. This button
		// has its own clickable, so a tap here triggers onDismiss directly.
		Box(
			modifier = Modifier
				.align(Alignment.TopEnd)
				.statusBarsPadding()
				.padding(top = 6.dp, end = 16.dp)
				.size(44.dp)
				.clip(CircleShape)
				.background(ComponentScrim.white15)
				.clickable(onClick = onDismiss),
			contentAlignment = Alignment.Center
		) {
			// The close glyph is drawn white on the translucent white15 circle.
			Text(
				text = "×",
				color = Color.White,
				fontSize = 28.sp,
				fontWeight = FontWeight.Bold
			)
		}
	}
}

/**
 * Bottom sheet taking 92% of the height. It has a header (delete, replace, close), an address/date
 * row, a scrolling body with ComparePhotoHero and FeedbackSection, and a save button. Closing,
 * whether from the scrim or the × button, is blocked while isSavingArchive is true. Saving is
 * delegated to onSaveFeedback and replacement to onRequestReplace.
 */
@Composable
fun FeedbackCompareSheet(state: PredictionDetailState, onClose: () -> Unit, onRequestReplace: () -> Unit, onSaveFeedback: () -> Unit) {
    val c = AppTheme.colors
    val d = state.detail
    Box(Modifier.fillMaxSize()) {
        // The dark half-scrim behind the sheet closes it on tap unless an archive save is running.
        Box(Modifier.fillMaxSize().background(ComponentScrim.darkHalf).clickable { if (!state.isSavingArchive) onClose() })
        // The sheet is pinned to the bottom and only its top corners are rounded. The Column's
        // weight(1f) child later takes whatever height is left between the header and the CTA.
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().fillMaxHeight(0.92f)
                .clip(RoundedCornerShape(topStart = AppDimensions.radiusXl, topEnd = AppDimensions.radiusXl)).background(c.card),
            horizontalAlignment = Alignment.Start,
        ) {
            // This small rounded bar is purely decorative and has no drag handling.
            Box(Modifier.padding(start = AppDimensions.spacingLg, top = 10.dp).size(36.dp, 4.dp).clip(RoundedCornerShape(2.dp)).background(c.border))
            // 头部
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = AppDimensions.spacingLg).padding(top = 8.dp).height(44.dp), verticalAlignment = Alignment.CenterVertically) {
                // The header title is followed by a weighted Spacer that pushes the chips and the
                // close button to the end.
                Text("实拍时刻", color = c.textPrimary, fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Medium)
                Spacer(Modifier.weight(1f))
                // Status is read once here and drives which header chips appear.
                val status = d?.status
                // The delete chip appears only for "photo_uploaded" and "verified". Tapping it
                // sets showDeletePhotoDialog, the flag that DeletePhotoConfirmOverlay's dismiss
                // clears.
                if (status == "photo_uploaded" || status == "verified") {
                    Row(modifier = Modifier.padding(end = 6.dp).clip(RoundedCornerShape(AppDimensions.radiusFull)).background(c.dangerBg)
                        .clickable { state.showDeletePhotoDialog = true }.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("🗑", fontSize = 12.sp); Text("删除", modifier = Modifier.padding(start = 4.dp), color = c.danger, fontSize = AppDimensions.fontSm)
                    }
                }
                // The replace area also covers "ai_advised", so it can show for a status that has
                // no delete chip.
                if (status == "verified" || status == "ai_advised" || status == "photo_uploaded") {
                    // Only an explicit false disables replacement. A null canReplacePhoto or a
                    // null detail still shows the active chip.
                    if (d?.canReplacePhoto != false) {
                        Row(modifier = Modifier.clip(RoundedCornerShape(AppDimensions.radiusFull)).background(c.primaryLighter)
                            .clickable { onRequestReplace() }.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text("↻", color = c.textOrange, fontSize = 12.sp); Text("更换", modifier = Modifier.padding(start = 4.dp), color = c.textOrange, fontSize = AppDimensions.fontSm)
                            // remaining = maxPhotoUploadCount − photoUploadCount. For example, max
                            // 3 with 1 used shows "(2次剩余)". The hint is omitted unless both values
                            // are non-null.
                            val maxUpload = d?.maxPhotoUploadCount; val used = d?.photoUploadCount
                            if (maxUpload != null && used != null) Text("(${maxUpload - used}次剩余)", modifier = Modifier.padding(start = 4.dp), color = c.textTertiary, fontSize = 10.sp)
                        }
                    } else {
                        // The limit pill has no clickable, so it only informs.
                        Row(modifier = Modifier.clip(RoundedCornerShape(AppDimensions.radiusFull)).background(c.backgroundSecondary).padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.Top) {
                            Text("已达更换上限", color = c.textTertiary, fontSize = AppDimensions.fontSm)
                        }
                    }
                }
                // The close button uses the same isSavingArchive guard as the scrim.
                Box(modifier = Modifier.padding(start = 8.dp).size(32.dp).clip(CircleShape).background(c.backgroundSecondary).clickable { if (!state.isSavingArchive) onClose() }, contentAlignment = Alignment.Center) {
                    Text("×", color = c.textTertiary, fontSize = 20.sp, fontWeight = FontWeight.Medium)
                }
            }
            // 位置副行
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = AppDimensions.spacingLg).padding(top = AppDimensions.spacingSm, bottom = AppDimensions.spacingMd)
                .clip(RoundedCornerShape(AppDimensions.radiusMd)).background(c.primaryLighter).padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("📍", fontSize = 13.sp)
                // A missing address renders as empty text. Tapping the address copies it into
                // addressDialogText, which opens the address text elsewhere on the page.
                Text(d?.address ?: "", modifier = Modifier.weight(1f).clickable { state.addressDialogText = d?.address ?: "" }, color = c.primaryDark, fontSize = AppDimensions.fontSm, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The date is the evaluateDate passed through state.formatShortDate, prefixed with
                // a middle dot, and limited to one line.
                Text(" · ${state.formatShortDate(d?.evaluateDate ?: "")}", color = c.primaryDark, fontSize = AppDimensions.fontSm, maxLines = 1)
            }
            // 内容滚动区
            Column(modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingMd, end = AppDimensions.spacingLg, bottom = AppDimensions.spacingLg),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingLg)) {
                // The scroll body stacks the photo hero and the feedback form with spacingLg
                // between them, plus a trailing spacer.
                ComparePhotoHero(state)
                FeedbackSection(state)
                Spacer(Modifier.height(AppDimensions.spacingSm))
            }
            // 底部 CTA
            if (d != null) {
                // The save CTA is rendered only when detail has loaded.
                Row(modifier = Modifier.fillMaxWidth().padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingMd, end = AppDimensions.spacingLg, bottom = AppDimensions.spacingLg), verticalAlignment = Alignment.Top) {
                    // The button is clickable only once a sentiment value above 0 has been chosen
                    // and no save is running. The gradient is drawn regardless of the enabled
                    // state.
                    Box(modifier = Modifier.weight(1f).height(48.dp).clip(RoundedCornerShape(AppDimensions.radiusLg))
                        .angledGradientBackground(135f, listOf(c.primaryLight to 0f, c.primary to 1f), RoundedCornerShape(AppDimensions.radiusLg))
                        .clickable(enabled = state.feedbackSentiment > 0 && !state.isSavingArchive) { onSaveFeedback() }, contentAlignment = Alignment.Center) {
                        // The label switches to the in-progress text while isSavingArchive is
                        // true.
                        Text(if (state.isSavingArchive) "正在记下..." else "✨ 留住这份追光", color = c.textInverse, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Medium)
                    }
                }
            }
        }
    }
}

// Draws the compare-photo hero: the shot photo with its loading and failure
// states, plus the shoot date and address line beneath it.
@Composable
private fun ComparePhotoHero(state: PredictionDetailState) {
    val colors = AppTheme.colors
    val detail = state.detail
    // The URL comes from comparePhotoUrl, which picks the saved photo or the fresh upload
    // depending on isViewingExistingCompare.
    val photoUrl = comparePhotoUrl(state)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("📷", fontSize = 14.sp)
            Text(
                text = "实拍照片",
                modifier = Modifier.padding(start = 6.dp),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
            // compareExifVerified yields an Int, and only the exact value 1 shows the EXIF badge.
            // 0, including the null default, hides it.
            if (compareExifVerified(state) == 1) {
                StatusBadge(mark = "\u2713", text = "EXIF已验证")
            }
            // The time-window badge depends only on isShootTimeInWindow(state) returning true.
            if (isShootTimeInWindow(state)) {
                StatusBadge(mark = "\u2713", text = "时间窗口吻合")
            }
        }
        // The photo frame has a fixed height of 360dp with a secondary background, so the layout
        // does not jump between the placeholder, spinner and image states.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(360.dp)
                    .clip(RoundedCornerShape(AppDimensions.radiusLg))
                    .background(colors.backgroundSecondary),
            contentAlignment = Alignment.TopStart,
        ) {
            // Branch order matters. An empty URL wins over the loading and failed flags, and
            // loading wins over failed, so at most one state is drawn.
            when {
                // With no URL, a four-stop 160° gradient with a sunrise emoji fills the frame
                // instead of an image.
                photoUrl.isEmpty() -> {
                    Box(
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .angledGradientBackground(
                                    160f,
                                    listOf(
                                        ComponentPalette.photoEmptySunrise to 0f,
                                        colors.danger to 0.4f,
                                        ComponentPalette.photoEmptyPurple to 0.75f,
                                        ComponentPalette.photoEmptySlate to 1f,
                                    ),
                                    RoundedCornerShape(AppDimensions.radiusLg),
                                ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("🌅", fontSize = 48.sp)
                    }
                }

                // While comparePhotoLoading is true, only a centred 36dp spinner is shown.
                state.comparePhotoLoading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(36.dp),
                            color = colors.textTertiary,
                        )
                    }
                }

                state.comparePhotoFailed -> {
                    // Retry only flips the two flags. On the next recomposition the when picks the
                    // spinner branch, because loading is checked before failed.
                    val onRetry =
                        remember(state) {
                            {
                                state.comparePhotoFailed = false
                                state.comparePhotoLoading = true
                            }
                        }
                    // The whole failed area is clickable, not just the hint text.
                    Column(
                        modifier = Modifier.fillMaxSize().clickable(onClick = onRetry),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Text("🌅", fontSize = 40.sp)
                        Text(
                            text = "照片加载失败，点击重试",
                            modifier = Modifier.padding(top = 6.dp),
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontXs,
                        )
                    }
                }

                else -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The same 720-wide URL is drawn twice. This faded copy (alpha 0.2) is
                        // cropped to fill the frame as a backdrop, so the bands left by the Fit
                        // copy above it are not empty.
                        CachedImage(
                            url = CosImageUrl.buildWebp(photoUrl, width = 720),
                            modifier = Modifier.fillMaxSize().alpha(0.2f),
                            contentScale = ContentScale.Crop,
                        )
                        // The foreground copy uses Fit, so the entire photo is visible over the
                        // faded backdrop.
                        CachedImage(
                            url = CosImageUrl.buildWebp(photoUrl, width = 720),
                            contentDescription = "实拍照片",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit,
                        )
                        // Opening the preview stores the URL, resets previewFallback so the
                        // preview starts at full width, and then shows it. The remember key
                        // includes photoUrl, so the lambda is rebuilt when the URL changes.
                        val openPreview =
                            remember(state, photoUrl) {
                                {
                                    state.previewUrl = photoUrl
                                    state.previewFallback = false
                                    state.previewVisible = true
                                }
                            }
                        // The zoom pill sits 10dp from the bottom-end corner on a dark scrim. Its
                        // clickable comes before its inner padding, so the padded area is
                        // tappable.
                        Row(
                            modifier =
                                Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(end = 10.dp, bottom = 10.dp)
                                    .clip(RoundedCornerShape(AppDimensions.radiusFull))
                                    .background(ComponentScrim.darkFiftyFive)
                                    .clickable(onClick = openPreview)
                                    .padding(start = 10.dp, end = 12.dp, top = 6.dp, bottom = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("🔍", color = Color.White, fontSize = 14.sp)
                            Text(
                                text = "查看大图",
                                modifier = Modifier.padding(start = 4.dp),
                                color = Color.White,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }
            }
        }
        // Below the photo, the date and address are shown on one centred line.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Date fallback order: a non-empty shootTime, then evaluateDate, then "--". An empty
            // shootTime is treated like a missing one.
            Text(
                text = "📅 " + (detail?.shootTime?.takeIf { it.isNotEmpty() } ?: detail?.evaluateDate ?: "--"),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
            )
            Text(
                text = "·",
                modifier = Modifier.padding(horizontal = 8.dp),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
            )
            // weight(1f, fill = false) lets the address shrink and ellipsize when space runs out
            // without stretching when it is short. The fallback order is a non-empty shootAddress,
            // then address, then "--".
            Text(
                text = "📍 " + (detail?.shootAddress?.takeIf { it.isNotEmpty() } ?: detail?.address ?: "--"),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier =
                    Modifier
                        .weight(1f, fill = false)
                        .clickable(
                            onClick =
                                remember(detail, state) {
                                    {
                                        // The dialog text uses the same fallback, but ends in an
                                        // empty string instead of "--".
                                        state.addressDialogText =
                                            detail?.shootAddress?.takeIf { it.isNotEmpty() }
                                                ?: detail?.address.orEmpty()
                                    }
                                },
                        ),
            )
        }
    }
}

/**
 * Feedback form card with three parts. It has a single-choice sentiment row writing 1, 2 or 3 into
 * feedbackSentiment, a multi-select tag grid shown only for sentiments 2 and 3, and a note field
 * bound to feedbackDescription. All input is written straight into state.
 */
@Composable
private fun FeedbackSection(state: PredictionDetailState) {
    val c = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(c.card)
            .border(1.dp, c.borderLight, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        horizontalAlignment = Alignment.Start,
    ) {
        // The header row holds an emoji, the section title and a grey hint in smaller type.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🌾", fontSize = AppDimensions.fontBase)
            Text(
                text = "追光收获",
                color = c.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(start = 4.dp),
            )
            Text(
                text = "（记录这次追光的感受）",
                color = c.textTertiary,
                fontSize = AppDimensions.fontXs,
                modifier = Modifier.padding(start = 4.dp),
            )
        }

        // 情绪三选一：收获满满(1) / 有所收获(2) / 天公不作美(3)。
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each button writes a fixed value, and selection is a plain equality test, so exactly
            // one button is highlighted once any value from 1 to 3 is stored. Each value has its
            // own colour pair: success, info or danger.
            SentimentButton(
                emoji = "😊",
                label = "收获满满",
                selected = state.feedbackSentiment == 1,
                selectedColor = c.success,
                selectedBg = c.successBg,
                modifier = Modifier.weight(1f),
            ) { state.feedbackSentiment = 1 }
            SentimentButton(
                emoji = "😐",
                label = "有所收获",
                selected = state.feedbackSentiment == 2,
                selectedColor = c.info,
                selectedBg = c.infoBg,
                modifier = Modifier.weight(1f),
            ) { state.feedbackSentiment = 2 }
            SentimentButton(
                emoji = "🌧️",
                label = "天公不作美",
                selected = state.feedbackSentiment == 3,
                selectedColor = c.danger,
                selectedBg = c.dangerBg,
                modifier = Modifier.weight(1f),
            ) { state.feedbackSentiment = 3 }
        }

        // 维度 tag（有所收获 / 天公不作美 时）。
        if (state.feedbackSentiment == 2 || state.feedbackSentiment == 3) {
            // The tag column is added only when the condition above holds. Switching back to
            // sentiment 1 hides the tags without clearing feedbackTags.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingSm),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("哪些方面可以改进？", color = c.textSecondary, fontSize = AppDimensions.fontSm)
                    Text("（可多选）", color = c.textTertiary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(start = 4.dp))
                }
                // The list order defines the indices into feedbackTags: 0 is the "no glow" tag
                // (sunrise or sunset wording, chosen by isSunriseRecord), followed by time, score
                // and cloud at 1 to 3.
                val labels = listOf(
                    if (state.isSunriseRecord) "朝霞没出现" else "晚霞没出现",
                    "时间偏差",
                    "分数偏高",
                    "云层不准",
                )
                // 两列布局。
                labels.chunked(2).forEach { rowItems ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The labels are all distinct, so indexOf maps each label back to its own
                        // position in feedbackTags.
                        rowItems.forEach { label ->
                            val index = labels.indexOf(label)
                            // getOrElse treats a position beyond the list's end as unselected, so
                            // a short or empty feedbackTags still renders.
                            val selected = state.feedbackTags.getOrElse(index) { false }
                            FeedbackTagChip(
                                label = label,
                                selected = selected,
                            ) {
                                // The list is copied, one entry is flipped, and the copy is
                                // assigned back, so the change goes through the state property
                                // setter rather than mutating the old list in place.
                                val list = state.feedbackTags.toMutableList()
                                list[index] = !list.getOrElse(index) { false }
                                state.feedbackTags = list
                            }
                        }
                    }
                }
            }
        }

        // 自由补充文字。
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("补充说明", color = c.textSecondary, fontSize = AppDimensions.fontSm)
                Text("（选填）", color = c.textTertiary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(start = 4.dp))
            }
            // The note field is shown for every sentiment, including none selected.
            FeedbackDescriptionField(
                value = state.feedbackDescription,
                onValueChange = { state.feedbackDescription = it },
            )
        }

    }
}

// Chip-style selectors used on the prediction detail sheets: a sentiment button stacked
// with an emoji over a label, and a feedback tag chip laid out in a row with an optional
// check mark. Both take their colours from the app theme.

@Composable
internal fun FeedbackTagChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Selected chips use the danger colour for both fill and border, with white text and a leading
    // check. Unselected chips use the card fill with the regular border.
    val c = AppTheme.colors
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(AppDimensions.radiusFull))
            .background(if (selected) c.danger else c.card)
            .border(
                1.5.dp,
                if (selected) c.danger else c.border,
                RoundedCornerShape(AppDimensions.radiusFull),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The check mark is added only when selected, so a chip widens slightly when toggled on.
        if (selected) {
            Text(
                text = "✓",
                color = Color.White,
                fontSize = 10.sp,
                modifier = Modifier.padding(end = 4.dp),
            )
        }
        Text(
            text = label,
            fontSize = AppDimensions.fontSm,
            color = if (selected) Color.White else c.textSecondary,
        )
    }
}

/**
 * The caller's modifier is applied first, so the weight from the row takes effect before clip,
 * border and click. Highlighting uses the caller-supplied selectedColor for the border and label,
 * and selectedBg for the fill.
 */
@Composable
internal fun SentimentButton(
    emoji: String,
    label: String,
    selected: Boolean,
    selectedColor: Color,
    selectedBg: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val c = AppTheme.colors
    // Zero horizontal padding lets the weighted width decide the size, while 10dp vertical padding
    // sets the height around the emoji and label.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(if (selected) selectedBg else c.card)
            .border(
                1.5.dp,
                if (selected) selectedColor else c.border,
                RoundedCornerShape(AppDimensions.radiusLg),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 0.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(text = emoji, fontSize = 24.sp)
        Text(
            text = label,
            fontSize = AppDimensions.fontSm,
            color = if (selected) selectedColor else c.textSecondary,
            fontWeight = FontWeight.Medium,
        )
    }
}

@Composable
internal fun FeedbackDescriptionField(value: String, onValueChange: (String) -> Unit) {
    // 反馈输入框：内容为空时显示占位提示，输入超过 500 个字符会被截断。
    val colors = AppTheme.colors
    // heightIn lets the box grow with the text from 80dp up to 120dp. Past that height the field
    // is still limited by the box.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 80.dp, max = 120.dp)
            .clip(RoundedCornerShape(AppDimensions.radiusMd))
            .background(colors.backgroundSecondary)
            .padding(10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The placeholder is emitted before the field inside the same Box, so the field draws over
        // it. The placeholder appears only while value is empty.
        if (value.isEmpty()) {
            Text("记录这次追光的感受或下次想改进的地方...", color = colors.textTertiary, fontSize = AppDimensions.fontSm)
        }
        // Truncation happens before the callback, so the state never receives text longer than
        // FEEDBACK_DESCRIPTION_MAX, even on paste.
        BasicTextField(value = value, onValueChange = { onValueChange(it.take(FEEDBACK_DESCRIPTION_MAX)) }, modifier = Modifier.fillMaxWidth(), textStyle = TextStyle(color = colors.textPrimary, fontSize = AppDimensions.fontSm), cursorBrush = SolidColor(colors.primary))
    }
}

/**
 * Shared by the three confirm dialogs and SaveSuccessOverlay. The enabled flag only switches the
 * click handler, and the dim colour is drawn either way.
 */
@Composable
private fun ConfirmOverlayScrim(enabled: Boolean, onDismiss: () -> Unit) {
    // 全屏半透明遮罩，可点击时触发关闭。
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ComponentScrim.darkForty)
            .clickable(enabled = enabled, onClick = onDismiss)
    )
}

/**
 * The top parameter lets each dialog set the gap above the 56dp circle. The symbol is drawn at
 * 28sp with tint as its text colour.
 */
@Composable
private fun ConfirmIcon(symbol: String, tint: androidx.compose.ui.graphics.Color, bg: androidx.compose.ui.graphics.Color, top: Dp) {
    // 圆形背景上的确认图标。
    Box(
        modifier = Modifier
            .padding(top = top)
            .size(56.dp)
            .clip(CircleShape)
            .background(bg),
        contentAlignment = Alignment.Center
    ) {
        Text(symbol, color = tint, fontSize = 28.sp)
    }
}

/**
 * spacingMd of top padding separates the title from the icon above it.
 */
@Composable
private fun ConfirmTitle(text: String) {
    // 确认弹窗标题。
    Text(text, modifier = Modifier.padding(top = AppDimensions.spacingMd), color = AppTheme.colors.textPrimary, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Medium)
}

/**
 * The body is centred with spacingLg on both sides and has no bottom padding. The gap below it
 * comes from the button row's top padding.
 */
@Composable
private fun ConfirmBody(text: String) {
    val colors = AppTheme.colors
    Text(
        text,
        color = colors.textSecondary,
        fontSize = AppDimensions.fontSm,
        textAlign = TextAlign.Center,
        lineHeight = 20.sp,
        modifier = Modifier.padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg)
    )
}

/**
 * The secondary button has no enabled parameter, so it always responds to taps.
 */
@Composable
private fun ConfirmGhostButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val colors = AppTheme.colors
    Box(
        modifier = modifier
            .height(40.dp)
            .clip(RoundedCornerShape(AppDimensions.radiusMd))
            .background(colors.backgroundSecondary)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = colors.textSecondary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
    }
}

/**
 * Only clickable follows enabled. The background stays the given colour when disabled, so busy
 * state is shown through the caller's label text.
 */
@Composable
private fun ConfirmSolidButton(text: String, color: Color, enabled: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val colors = AppTheme.colors
    Box(
        modifier = modifier
            .height(40.dp)
            .clip(RoundedCornerShape(AppDimensions.radiusMd))
            .background(color)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = colors.textInverse, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
    }
}

/**
 * The 6dp start padding spaces the badge from the title or from the previous badge in the header
 * row.
 */
@Composable
private fun StatusBadge(mark: String, text: String) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .padding(start = 6.dp)
            .clip(RoundedCornerShape(AppDimensions.radiusFull))
            .background(colors.successBg)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = mark,
            modifier = Modifier.padding(end = 3.dp),
            color = colors.success,
            fontSize = 10.sp
        )
        Text(
            text = text,
            color = colors.success,
            fontSize = AppDimensions.fontXs
        )
    }
}

// An existing compare shows the first saved photo; a fresh one shows the just-uploaded photo.
private fun comparePhotoUrl(state: PredictionDetailState): String =
    if (state.isViewingExistingCompare) {
        // With no saved photos, firstOrNull yields null and the result becomes an empty string.
        // ComparePhotoHero then shows its gradient placeholder.
        state.photos.firstOrNull()?.url.orEmpty()
    } else {
        // A fresh compare reads the upload result, and a missing result also maps to an empty
        // string.
        state.uploadResult?.photoUrl.orEmpty()
    }

/**
 * The source follows the same split as comparePhotoUrl: the saved detail when viewing an existing
 * compare, otherwise the upload result. A missing value maps to 0, so the EXIF badge stays hidden.
 */
private fun compareExifVerified(state: PredictionDetailState): Int =
    if (state.isViewingExistingCompare) {
        state.detail?.exifVerified ?: 0
    } else {
        state.uploadResult?.exifVerified ?: 0
    }

/**
 * The preview renders only a 56dp success-coloured circle with a white check inside SnapwhenTheme.
 */
@Preview(showBackground = true)
@Composable
private fun SaveSuccessOverlayPreview() {
    SnapwhenTheme {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(AppDimensions.radiusFull))
                    .background(AppTheme.colors.success),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    tint = Color.White
                )
            }
        }
    }
}
