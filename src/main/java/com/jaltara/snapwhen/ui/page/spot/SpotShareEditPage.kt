/*
 * Runs the share-a-spot form, and the edit mode that resubmits a spot, on top of one
 * SpotShareEditState kept in a ViewModel, so the form survives while the map picker page covers
 * it. The page reads that state to draw five sections and a submit bar, writes typed text back
 * into it, and calls its methods to pick a record, upload or remove photos and submit. Two results
 * come from outside the page: a location that the picker page leaves in
 * SnapwhenAppState.pickedLocation, used once when the page enters composition, and image URIs from
 * the system photo picker. Messages come back through state.toastMessage, which is shown once as a
 * toast and then cleared.
 */
package com.jaltara.snapwhen.ui.page.spot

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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.model.getScoreLevelLabel
import com.jaltara.snapwhen.domain.util.isSunriseType
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.component.PhotoPreviewDialog
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Keeps the form while LocationPicker is on top (this page leaves composition meanwhile); it lives
 * as long as the page's back-stack entry.
 */
private class SpotShareEditHolder(isEdit: Boolean, spotId: Long) : ViewModel() {
    /**
     * The state gets viewModelScope, so any coroutine it starts on that scope lasts as long as
     * this holder. It is not cancelled when the page leaves composition for LocationPicker.
     */
    val state = SpotShareEditState(viewModelScope, isEdit, spotId).apply {
        // The first load runs once, when the holder is created, and not on later compositions or
        // on return from the picker. Edit mode starts from initEditMode and share mode loads the
        // high-score records.
        if (isEdit) initEditMode() else loadHighScoreRecords()
    }
}

/**
 * 分享机位 / 修改机位：来源高分记录 → 机位位置 → 名称 → 实拍照片（1-3 张）→ 备注（10-200 字）。
 * 修改模式用于未通过审核的机位重新提交。
 */
@Composable
fun SpotShareEditPage(isEdit: Boolean, spotId: Long) {
    val context = LocalContext.current
    // The viewModel factory runs only the first time for this back-stack entry. Later compositions
    // get the same holder back, so isEdit and spotId only count on that first call.
    val state = viewModel { SpotShareEditHolder(isEdit, spotId) }.state
    // The application context is stored, not the activity, so the long-lived state does not hold
    // on to an activity. It is set again on every composition.
    state.context = context.applicationContext
    val colors = AppTheme.colors

    // 从地图选点页返回时回填位置
    LaunchedEffect(Unit) {
        // The page leaves composition while LocationPicker is open, so this Unit-keyed effect runs
        // again on return. The shared field is cleared before the location is applied so that a
        // later re-entry does not apply the same location twice.
        SnapwhenAppState.pickedLocation?.let {
            SnapwhenAppState.pickedLocation = null
            state.applyPickedLocation(it)
        }
    }

    // The limit of 3 applies to each pick and does not count photos already added. An empty list,
    // as when the picker is cancelled, starts no upload.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(3)) { uris ->
        if (uris.isNotEmpty()) state.uploadPhotos(uris)
    }

    // The effect is keyed on the message, so each new text shows one toast. Setting the field back
    // to null removes the block, so the same text can be shown again later.
    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            state.toastMessage = null
        }
    }

    ScaffoldBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth),
        ) {
            // The title and the submit label follow state.isEditModeFlag, not the isEdit
            // parameter.
            TopBar(title = if (state.isEditModeFlag) "修改机位" else "分享机位", onBack = { AppNav.pop() }, background = colors.card)
            // Steps whose index is below activeStep() are drawn as done.
            StepBar(state.activeStep())
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(AppDimensions.spacingLg),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
            ) {
                // ── 来源记录 ──
                FormSection("来源记录") {
                    val record = state.selectedRecord
                    Text(
                        text = when {
                            // The cases are checked in order: a chosen record comes first, then
                            // loading, then the edit-mode fallback. The score is truncated by
                            // toInt, so 87.9 shows as 87分.
                            record != null -> "${state.recordDisplayName(record)} · ${record.evaluateDate} · ${record.score.toInt()}分"
                            state.loading -> "加载中..."
                            state.isEditModeFlag -> "沿用原评分记录（可重新选择）"
                            else -> "选择一条高分记录"
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { state.showRecordPicker = true }
                            .padding(vertical = AppDimensions.spacingSm),
                        color = if (record != null) colors.textPrimary else colors.primary,
                        fontSize = AppDimensions.fontBase,
                    )
                }
                // ── 机位位置 ──
                FormSection("机位位置") {
                    Text(
                        text = state.spotAddress.ifEmpty { "📍 在地图上选择机位位置" },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The current coordinates go to the picker as strings so it can
                                // open there. The chosen point comes back through pickedLocation.
                                AppNav.push("LocationPicker", mapOf("lat" to state.spotLatitude.toString(), "lng" to state.spotLongitude.toString()))
                            }
                            .padding(vertical = AppDimensions.spacingSm),
                        color = if (state.spotAddress.isNotEmpty()) colors.textPrimary else colors.primary,
                        fontSize = AppDimensions.fontBase,
                    )
                    // The line is drawn only when a city is set. An empty district is filtered
                    // out, so a city with no district gives "city · 日落机位". The suffix depends on
                    // isSunriseType(spotPredictType).
                    if (state.spotCityName.isNotEmpty()) {
                        Text(
                            text = listOf(state.spotCityName, state.spotDistrictName).filter { it.isNotEmpty() }.joinToString(" · ") +
                                if (isSunriseType(state.spotPredictType)) " · 日出机位" else " · 日落机位",
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontXs,
                        )
                    }
                }
                // ── 名称 ──
                FormSection("机位名称") {
                    // take(20) cuts any input, pasted text included, to its first 20 chars, so the
                    // field can never hold more.
                    OutlinedTextField(
                        value = state.title,
                        onValueChange = { state.title = it.take(20) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        placeholder = { Text("不超过20字", color = colors.textTertiary) },
                    )
                }
                // ── 照片 ──
                FormSection("实拍照片（${state.photoUrls.size}/3）") {
                    Row(horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)) {
                        // Removal is by position. The index passed is the one from this
                        // composition's list.
                        state.photoUrls.forEachIndexed { index, url ->
                            Box(modifier = Modifier.size(88.dp)) {
                                CachedImage(
                                    url = url,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(RoundedCornerShape(AppDimensions.radiusMd))
                                        .clickable { state.viewerUrl = url },
                                )
                                Text(
                                    text = "✕",
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .background(Color(0x99000000), CircleShape)
                                        .clickable { state.removePhoto(index) }
                                        .padding(horizontal = 6.dp, vertical = 2.dp),
                                    color = Color.White,
                                    fontSize = 12.sp,
                                )
                            }
                        }
                        // The add tile goes away at three photos. While an upload runs it is not
                        // clickable and shows a spinner instead of its label.
                        if (state.photoUrls.size < 3) {
                            Box(
                                modifier = Modifier
                                    .size(88.dp)
                                    .clip(RoundedCornerShape(AppDimensions.radiusMd))
                                    .background(colors.backgroundSecondary)
                                    .clickable(enabled = !state.uploadingPhoto) {
                                        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                                    },
                                contentAlignment = Alignment.Center,
                            ) {
                                if (state.uploadingPhoto) {
                                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = colors.primary, strokeWidth = 2.dp)
                                } else {
                                    Text("＋ 添加照片", color = colors.textTertiary, fontSize = AppDimensions.fontXs)
                                }
                            }
                        }
                    }
                }
                // ── 备注 ──
                FormSection("备注（${state.remark.length}/200）") {
                    // Only the 200-char upper limit is applied while typing. The counter in the
                    // section title reads the stored length.
                    OutlinedTextField(
                        value = state.remark,
                        onValueChange = { state.remark = it.take(200) },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 96.dp),
                        placeholder = { Text("机位特点、最佳时段、交通与注意事项（10-200字）", color = colors.textTertiary) },
                    )
                }
            }
            // ── 提交 ──
            val ready = state.canSubmit()
            // ready is computed once per composition. A tap submits when ready. When not ready, it
            // shows submitHint() as a toast, unless a submission is already running, in which case
            // the tap does nothing.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.card)
                    .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingSm)
                    .height(48.dp)
                    .clip(RoundedCornerShape(AppDimensions.radiusFull))
                    .background(if (ready) colors.primary else colors.textTertiary)
                    .clickable { if (ready) state.submit() else if (!state.submitting) state.toastMessage = state.submitHint() },
                contentAlignment = Alignment.Center,
            ) {
                // The submitting label takes priority over the mode label.
                Text(
                    text = if (state.submitting) "提交中..." else if (state.isEditModeFlag) "重新提交" else "提交分享",
                    color = Color.White,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }

    if (state.showRecordPicker) {
        // The single dialog button, labelled cancel, only closes the dialog. A record is chosen by
        // tapping its row, through pickRecord.
        AlertDialog(
            onDismissRequest = { state.showRecordPicker = false },
            confirmButton = { TextButton(onClick = { state.showRecordPicker = false }) { Text("取消", color = colors.textSecondary) } },
            title = { Text("选择高分记录") },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // With an empty list this notice is the only content, because the loop below
                    // draws nothing.
                    if (state.highScoreRecords.isEmpty()) {
                        Text("暂无可分享的高分记录", color = colors.textTertiary, fontSize = AppDimensions.fontSm)
                    }
                    state.highScoreRecords.forEach { r ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { state.pickRecord(r) }
                                .padding(vertical = AppDimensions.spacingSm),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(state.recordDisplayName(r), color = colors.textPrimary, fontSize = AppDimensions.fontBase, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Text(
                                    text = "${r.evaluateDate} · ${r.score.toInt()}分 ${getScoreLevelLabel(r.scoreLevel)}",
                                    color = colors.textTertiary,
                                    fontSize = AppDimensions.fontXs,
                                )
                            }
                            // Records already shared stay listed and tappable; they only carry a
                            // tag.
                            if (r.alreadyShared) Text("已分享", color = colors.textTertiary, fontSize = AppDimensions.fontXs)
                        }
                    }
                }
            },
        )
    }
    // The preview is composed on every pass, with an empty url while no photo is chosen.
    // Dismissing it resets viewerUrl to null.
    PhotoPreviewDialog(url = state.viewerUrl.orEmpty(), onDismiss = { state.viewerUrl = null })
}

/** 四步进度：位置 → 名称 → 照片 → 备注 */
@Composable
private fun StepBar(active: Int) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card)
            .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingSm),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // A step is lit when its index is below active. For example, active = 2 lights 位置 and 名称,
        // 0 lights none and 4 lights all.
        listOf("位置", "名称", "照片", "备注").forEachIndexed { i, label ->
            Text(
                text = "${i + 1} $label",
                color = if (i < active) colors.primary else colors.textTertiary,
                fontSize = AppDimensions.fontSm,
                fontWeight = if (i < active) FontWeight.Medium else FontWeight.Normal,
            )
        }
    }
}

/**
 * A titled card that wraps each form section, with its content placed below the title in the same
 * column.
 */
@Composable
private fun FormSection(title: String, content: @Composable () -> Unit) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.cardPadding),
    ) {
        Text(title, color = colors.textSecondary, fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Medium)
        content()
    }
}
