/*
 * Builds the feedback form screen from a FeedbackFormState, which holds the fields, the screenshot
 * list and the busy flags, and from private composables that only display values and report edits
 * back through callbacks. The type chips, the title, description and contact inputs, and the
 * screenshot tiles write straight into that state. The image picker hands the chosen URIs to the
 * state's upload method, and the two bottom buttons launch suspend helpers in the composition's
 * coroutine scope. Edits that would pass a length limit are dropped as the user types. A message
 * set on the state is shown once as a toast and then cleared, and a login dialog appears whenever
 * its flag is raised.
 */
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
import androidx.compose.foundation.layout.wrapContentWidth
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
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.FeedbackTypeConfig
import com.jaltara.snapwhen.ui.theme.parseColorToken
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import com.jaltara.snapwhen.ui.component.CachedImage

/**
 * Form limits: the title and content maximums are enforced in the input callbacks, the content
 * minimum drives the counter colour, and the screenshot cap both limits the picker and hides the
 * add tile.
 */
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
    // Keyed on feedbackId, so opening the page with a different id discards the old form and
    // builds a fresh state; the coroutine scope and context are handed to it at construction.
    val state = remember(feedbackId) { FeedbackFormState(scope, context, feedbackId) }
    // The dialog flag lives outside the form state and is passed to both submit helpers, so they
    // can raise it.
    val showLoginDialog = remember { mutableStateOf(false) }

    // Restarts only when feedbackId changes, so ordinary recompositions do not run the edit load
    // again.
    LaunchedEffect(feedbackId) {
        state.loadForEditIfNeeded()
    }

    // The multiple-media contract returns an empty list when the user backs out of the picker, and
    // that case is skipped so no empty upload is started.
    val picker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems = FEEDBACK_MAX_SCREENSHOTS),
    ) { uris: List<Uri> ->
        if (uris.isNotEmpty()) {
            state.uploadScreenshots(uris)
        }
    }

    // The effect is keyed on the message text, and clearing it to null removes the effect, so the
    // same text can be shown again later once it has been cleared.
    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            state.toastMessage = null
        }
    }

    ScaffoldBackground {
        // wrapContentWidth followed by widthIn centres the page and caps it at contentMaxWidth on
        // wide screens.
        Column(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth),
        ) {
            // The title switches on state.editing, so it follows the edit mode held by the state
            // rather than the argument alone.
            TopBar(
                title = if (state.editing) "编辑反馈" else "建议反馈",
                onBack = { AppNav.pop() },
                true,
                true,
                background = AppTheme.colors.card,
            )

            // weight(1f) gives the scrolling middle all the height left over, which keeps the
            // submit bar and the ID row pinned below it.
            Column(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = AppDimensions.spacingLg),
            ) {
                TypeSelection(selected = state.type, onSelect = { state.type = it })
                LabeledInput(
                    label = "标题", required = true,
                    value = state.title,
                    placeholder = "请输入反馈标题，2-50个字",
                    maxLength = FEEDBACK_MAX_TITLE,
                    singleLine = true,
                    onChange = { state.title = it },
                )
                // The trailing lambda is ContentInput's onChange, so each accepted keystroke
                // replaces state.content.
                ContentInput(value = state.content) { state.content = it }
                // The add tile is already hidden at three screenshots, but onAdd repeats the count
                // check and shows a toast instead of opening the picker.
                ScreenshotSection(
                    screenshots = state.screenshots,
                    uploading = state.uploading,
                    onAdd = {
                        if (state.screenshots.size >= FEEDBACK_MAX_SCREENSHOTS) {
                            state.toastMessage = "最多上传3张截图"
                        } else {
                            // ImageOnly restricts the picker to images, and the launcher's
                            // maxItems still bounds how many can be chosen in one pick.
                            picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        }
                    },
                    onRemove = { index -> state.removeScreenshot(index) },
                )
                // The contact field has a 64-character cap and no minimum, and no required marker.
                LabeledInput(
                    label = "联系方式（选填）", required = false,
                    value = state.contact,
                    placeholder = "手机号或邮箱，方便我们回复您",
                    maxLength = 64,
                    singleLine = true,
                    onChange = { state.contact = it },
                )
                // Bottom spacing keeps the last field from sitting flush against the fixed submit
                // bar when scrolled to the end.
                Spacer(Modifier.height(AppDimensions.spacingXl))
            }
            // Both buttons run suspend helpers in the page scope, which receive the form state and
            // the dialog flag.
            SubmitBar(
                isEditing = state.editing,
                isSubmitting = state.submitting,
                isSavingDraft = state.savingDraft,
                onSaveDraft = {
                    scope.launch {
                        // 未登录时弹出登录引导
                        checkLoginThenSaveDraft(state, showLoginDialog)
                    }
                },
                onSubmit = {
                    scope.launch {
                        // 未登录时弹出登录引导
                        checkLoginThenSubmit(state, showLoginDialog)
                    }
                },
            )
            // The ID row appears only once the state holds a non-empty submittedId.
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
    if (showLoginDialog.value) {
        // Confirming closes the dialog before pushing the "Login" route; the cancel button and an
        // outside tap only close it.
        AlertDialog(
            onDismissRequest = { showLoginDialog.value = false },
            title = { Text("提示") },
            text = { Text("请先登录后再提交反馈") },
            confirmButton = {
                TextButton(onClick = { showLoginDialog.value = false; AppNav.push("Login") }) { Text("去登录") }
            },
            dismissButton = {
                TextButton(onClick = { showLoginDialog.value = false }) { Text("取消") }
            },
        )
    }
}

// Row of feedback type choices, each with an icon, a label and a description;
// a tap reports the chosen type through the selection callback.
@Composable
private fun TypeSelection(selected: String, onSelect: (String) -> Unit) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalAlignment = Alignment.Top,
    ) {
        // Each entry of FeedbackTypeConfig.All gets an equal-width column, and a column is
        // highlighted only when its type string equals selected; if selected matches none, every
        // column renders unselected.
        FeedbackTypeConfig.All.forEach { info ->
            val isSelected = selected == info.type
            Column(
                modifier = Modifier
                    .weight(1f)
                    .background(
                        color = if (isSelected) parseColorToken(info.selectedBg, colors.card) else colors.card,
                        shape = RoundedCornerShape(AppDimensions.radiusLg),
                    )
                    .border(
                        width = 2.dp,
                        color = if (isSelected) colors.primary else Color.Transparent,
                        shape = RoundedCornerShape(AppDimensions.radiusLg),
                    )
                    .clickable { onSelect(info.type) }
                    .padding(AppDimensions.spacingMd),
            ) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .background(parseColorToken(info.iconBg), RoundedCornerShape(AppDimensions.radiusMd)),
                    contentAlignment = Alignment.Center,
                ) { Text(info.icon, fontSize = AppDimensions.fontLg) }
                Text(
                    text = info.label,
                    modifier = Modifier.padding(top = AppDimensions.spacingSm),
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Medium,
                )
                // Descriptions are clipped to one line with an ellipsis so the columns keep a
                // similar height.
                Text(
                    text = info.desc,
                    modifier = Modifier.padding(top = 2.dp),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Labelled single field: a label with an optional red asterisk, a fixed 44dp bordered box, and a
 * placeholder drawn while the value is empty.
 */
@Composable
private fun LabeledInput(
    label: String,
    required: Boolean,
    value: String,
    placeholder: String,
    maxLength: Int,
    singleLine: Boolean,
    onChange: (String) -> Unit
) {
    val colors = AppTheme.colors

    Column(
        modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(bottom = AppDimensions.spacingSm),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = label,
                fontSize = AppDimensions.fontSm,
                color = colors.textTertiary
            )

            if (required) {
                Text(
                    text = "*",
                    fontSize = AppDimensions.fontSm,
                    color = colors.danger
                )
            }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .background(
                    colors.card,
                    RoundedCornerShape(AppDimensions.radiusLg)
                )
                .border(
                    1.dp,
                    colors.border,
                    RoundedCornerShape(AppDimensions.radiusLg)
                )
                .padding(horizontal = AppDimensions.spacingMd),
            contentAlignment = Alignment.CenterStart
        ) {
            // The Box stacks its children, so the text field draws over the placeholder, and the
            // placeholder disappears as soon as the value has any character.
            if (value.isEmpty()) {
                Text(
                    text = placeholder,
                    fontSize = AppDimensions.fontBase,
                    color = colors.textTertiary
                )
            }
            // An edit over the limit is dropped whole, not cut short: with maxLength 50, pasting
            // five characters into a 48-character title leaves it at 48.
            BasicTextField(
                value = value,
                // Input longer than maxLength is ignored
                onValueChange = { newValue ->
                    if (newValue.length <= maxLength) {
                        onChange(newValue)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(
                    fontSize = AppDimensions.fontBase,
                    color = colors.textPrimary
                ),
                singleLine = singleLine
            )
        }
    }
}

// Multi-line content input with its label, required marker, bordered field,
// hint text and character counter.
@Composable
private fun ContentInput(
    value: String,
    onChange: (String) -> Unit,
) {
    // The description field always shows the required marker, and its limits come from the file
    // constants, not from parameters.
    val colors = AppTheme.colors
    Column(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd)) {
        Row(modifier = Modifier.padding(bottom = AppDimensions.spacingSm), verticalAlignment = Alignment.Top) {
            Text("详细描述", color = colors.textTertiary, fontSize = AppDimensions.fontSm)
            Text("*", color = colors.danger, fontSize = AppDimensions.fontSm)
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                .border(1.dp, colors.border, RoundedCornerShape(AppDimensions.radiusLg))
                .padding(AppDimensions.spacingMd),
        ) {
            // The fixed 100dp box lets the multi-line field scroll inside it instead of growing
            // the card.
            Box(modifier = Modifier.fillMaxWidth().height(100.dp)) {
                if (value.isEmpty()) {
                    Text("请详细描述您的建议或问题，至少10个字...", color = colors.textTertiary, fontSize = AppDimensions.fontBase)
                }
                BasicTextField(
                    value = value,
                    onValueChange = { if (it.length <= FEEDBACK_MAX_CONTENT) onChange(it) },
                    textStyle = TextStyle(color = colors.textPrimary, fontSize = AppDimensions.fontBase, lineHeight = 22.sp),
                    modifier = Modifier.fillMaxSize(),
                )
            }
            // The counter is red below the minimum: at 7 characters it reads "已输入7/500 · 至少10字" in
            // the danger colour and turns tertiary at 10; an empty field shows 0 in red.
            Text(
                text = "已输入${value.length}/500 · 至少10字",
                color = if (value.length < FEEDBACK_MIN_CONTENT) colors.danger else colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingXs),
            )
        }
    }
}

/** 截图上传区 — 添加按钮 + 缩略图列表 */
@Composable
private fun ScreenshotSection(
    screenshots: List<String>,
    uploading: Boolean,
    onAdd: () -> Unit,
    onRemove: (Int) -> Unit,
) {
    val colors = AppTheme.colors

    Column(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd)) {
        Text("添加截图（选填）", fontSize = AppDimensions.fontSm, color = colors.textTertiary, modifier = Modifier.padding(bottom = AppDimensions.spacingSm))
        // The add tile comes first, and the thumbnails follow in list order.
        Row(horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)) {
            // 少于三张时显示添加按钮
            if (screenshots.size < FEEDBACK_MAX_SCREENSHOTS) {
                Column(
                    modifier = Modifier.size(80.dp).background(colors.card, RoundedCornerShape(AppDimensions.radiusLg)).border(2.dp, colors.border, RoundedCornerShape(AppDimensions.radiusLg)).clickable(onClick = onAdd),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    // While uploading, the tile shows a spinner and "上传中..." but stays clickable.
                    if (uploading) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = colors.textTertiary, strokeWidth = 1.5f.dp)
                    } else {
                        Text("📷", fontSize = AppDimensions.fontLg)
                    }
                    Text(
                        if (uploading) "上传中..." else "点击添加截图",
                        fontSize = AppDimensions.fontSm,
                        color = colors.textTertiary,
                        modifier = Modifier.padding(top = AppDimensions.spacingXs),
                    )
                }
            }
            // The index passed to onRemove is the thumbnail's position in screenshots, so it stays
            // valid only for the list this composition was given.
            screenshots.forEachIndexed { index, url ->
                Box(modifier = Modifier.size(80.dp)) {
                    CachedImage(url, modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(AppDimensions.radiusLg)), contentScale = ContentScale.Crop)
                    // A small round × overlay in the top-right corner of each thumbnail removes
                    // that screenshot.
                    Box(
                        modifier = Modifier.align(Alignment.TopEnd).size(20.dp).background(Color(0x80000000), CircleShape).clickable { onRemove(index) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("×", color = Color.White, fontSize = AppDimensions.fontMd)
                    }
                }
            }
        }
    }
}

/**
 * Bottom action bar with two equal-width 44dp buttons; it only reflects the busy flags and
 * forwards taps.
 */
@Composable
private fun SubmitBar(
    isEditing: Boolean,
    isSubmitting: Boolean,
    isSavingDraft: Boolean,
    onSaveDraft: () -> Unit,
    onSubmit: () -> Unit,
) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.background)
            .padding(
                horizontal = AppDimensions.spacingLg,
                vertical = AppDimensions.spacingSm
            ),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalAlignment = Alignment.Top,
    ) {
        // 保存按钮
        Box(
            modifier = Modifier
                .weight(1f)
                .height(44.dp)
                .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusLg))
                .clickable(enabled = !isSavingDraft && !isSubmitting, onClick = onSaveDraft),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = when {
                    isSavingDraft -> "保存中..."
                    isEditing -> "保存"
                    else -> "保存草稿"
                },
                color = colors.textSecondary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
        }

        // 提交反馈按钮
        Box(
            modifier = Modifier
                .weight(1f)
                .height(44.dp)
                .background(
                    if (isSubmitting) colors.textTertiary else colors.primary,
                    RoundedCornerShape(AppDimensions.radiusLg)
                )
                .clickable(enabled = !isSubmitting, onClick = onSubmit),
            contentAlignment = Alignment.Center,
        ) {
            // The label swaps to "提交中..." for as long as isSubmitting holds.
            Text(
                text = if (isSubmitting) "提交中..." else "提交反馈",
                color = colors.textInverse,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
