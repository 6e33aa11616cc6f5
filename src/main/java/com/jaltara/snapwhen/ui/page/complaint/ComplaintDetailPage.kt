/*
 * Renders the detail screen for one complaint. A ComplaintDetailState is built once per complaint
 * id, loaded in a LaunchedEffect, and its loading flag and detail value pick one of three views: a
 * spinner, a retry view, or a scrolling column of cards. The card column stacks a status banner,
 * the description, an evidence grid, a snapshot of the reported target, a handling result and an
 * appeal hint. The last four appear only when their data or status calls for them. Tapping an
 * evidence image stores its URL in local state that feeds a preview dialog drawn outside the
 * scaffold, and toast messages set on the state are shown and then cleared.
 */
package com.jaltara.snapwhen.ui.page.complaint

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.jaltara.snapwhen.ui.component.PhotoPreviewDialog
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.model.ComplaintItem
import com.jaltara.snapwhen.data.model.getComplaintStatusColor
import com.jaltara.snapwhen.data.model.getComplaintStatusLabel
import com.jaltara.snapwhen.data.model.getReasonTypeLabel
import com.jaltara.snapwhen.domain.util.isoToDateTimeText
import java.util.Locale
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import com.jaltara.snapwhen.ui.component.CachedImage
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.width
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import androidx.compose.ui.unit.sp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.height

/**
 * Used both to split the URLs into rows and to count the filler spacers, so every cell keeps the
 * same width. For example, with 3 columns, 7 URLs give rows of 3, 3 and 1, and the last row gets 2
 * spacers.
 */
private const val EVIDENCE_COLUMNS = 3

/**
 * The page state is remembered with complaintId as its key, so recomposition keeps the same
 * instance and a different id builds a fresh one. The state receives the coroutine scope from
 * rememberCoroutineScope, which Compose cancels when the page leaves the composition.
 */
@Composable
fun ComplaintDetailPage(complaintId: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state = remember(complaintId) { ComplaintDetailState(scope, complaintId) }
    // Holds the URL of the tapped evidence image. It starts empty, and the dialog's onDismiss sets
    // it back to empty.
    var previewUrl by remember { mutableStateOf("") }

    // Keyed on complaintId, so load runs on first composition and again only when the id changes,
    // not on every recomposition.
    LaunchedEffect(complaintId) {
        state.load()
    }

    // The effect is keyed on the message text. Setting toastMessage to null afterwards removes
    // this block from composition, so the same text set again later starts a new effect and shows
    // a new toast.
    state.toastMessage?.let { toast ->
        LaunchedEffect(toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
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
            TopBar(
                "举报详情",
                { AppNav.pop() },
                true,
                true,
                AppTheme.colors.card,
            )

            // Copied into a local val so the null check in the when carries into the else branch
            // as a non-null value.
            val detail = state.detail
            // Loading is checked first, so the spinner wins even if a detail from an earlier load
            // is still held. A finished load that left detail null falls to the error view, whose
            // retry calls load again.
            when {
                state.loading -> {
                    ComplaintDetailLoading(modifier = Modifier.fillMaxWidth().weight(1f))
                }
                detail == null -> {
                    ComplaintDetailError(
                        onRetry = { state.load() },
                        modifier = Modifier.fillMaxWidth().weight(1f),
                    )
                }
                else -> {
                    // weight(1f) gives the scrolling body a bounded height, namely whatever
                    // remains below the TopBar in the outer column.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                            .padding(
                                start = AppDimensions.spacingLg,
                                top = AppDimensions.spacingLg,
                                end = AppDimensions.spacingLg,
                                bottom = AppDimensions.spacing2xl,
                            ),
                    ) {
                        // Status banner
                        StatusBanner(detail = detail)

                        InfoCard(title = "举报内容") {
                            ComplaintContent(detail = detail)
                        }

                        // The evidence card is left out entirely when there are no images, rather
                        // than shown empty.
                        if (detail.evidence.isNotEmpty()) {
                            InfoCard(title = "证据截图") {
                                EvidenceGrid(urls = detail.evidence, onPreview = { previewUrl = it })
                            }
                        }

                        // Target snapshot
                        if (detail.targetSnapshot != null) {
                            TargetSnapshotCard(detail = detail)
                        }

                        // Handling result（已处置 / 已驳回）
                        if (detail.status == "resolved" || detail.status == "rejected") {
                            HandleResultCard(detail = detail)
                        }

                        // ── 申诉入口 ──────────────────────────────────────────────────────────────
                        if (shouldShowAppealHint(detail)) {
                            AppealHintCard(complaintId = detail.complaintId)
                        }
                    }
                }
            }
        }
    }

    // Photo preview dialog
    PhotoPreviewDialog(
        url = previewUrl,
        onDismiss = { previewUrl = "" },
    )
}

// The appeal hint applies only to resolved complaints whose disposal touches the account or a ban.
private fun shouldShowAppealHint(detail: ComplaintItem): Boolean {
    // Returns true only for status "resolved" with a non-empty disposal. For example,
    // "account_ban" becomes "ACCOUNT_BAN" and matches, while "content_removed" does not. Matching
    // is a case-insensitive substring test, so any disposal containing either word anywhere
    // qualifies.
    if (detail.status != "resolved") return false
    // A missing disposal means no hint.
    val disposal = detail.disposal ?: return false
    if (disposal.isEmpty()) return false
    // Locale.ROOT keeps the case mapping the same on every device locale, so the ASCII comparison
    // below behaves identically everywhere.
    val upper = disposal.uppercase(Locale.ROOT)
    return upper.contains("ACCOUNT") || upper.contains("BAN")
}

/**
 * Lays out a single row with three parts: an icon tile, the reason label above the creation time,
 * and a status chip. The chip's label and colour both come from the status string.
 */
@Composable
private fun StatusBanner(detail: ComplaintItem) {
    val colors = AppTheme.colors
    // The dark-mode flag is read from app-wide state and passed to the status colour lookup, so
    // the chip colour follows the app's mode setting.
    val isDark = SnapwhenAppState.darkModeEnabled
    val statusLabel = getComplaintStatusLabel(detail.status)
    val statusColor = getComplaintStatusColor(detail.status, isDark)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.cardPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .background(colors.dangerBg, RoundedCornerShape(AppDimensions.radiusLg)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "\u2691",
                color = colors.danger,
                fontSize = AppDimensions.fontLg,
            )
        }
        // Taking the remaining width with weight(1f) pushes the status chip to the right edge and
        // lets long reason labels wrap instead of overlapping it.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingMd),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = getReasonTypeLabel(detail.reasonType),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
            Text(
                text = isoToDateTimeText(detail.createdAt),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontSm,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
        // background is applied before padding, so the rounded chip fill also covers the padding
        // around the label.
        Text(
            text = statusLabel,
            color = statusColor,
            fontSize = AppDimensions.fontXs,
            fontWeight = FontWeight.Medium,
            modifier = Modifier
                .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusFull))
                .padding(horizontal = AppDimensions.spacingSm, vertical = 2.dp),
        )
    }
}

/**
 * Shared frame for the content, evidence and snapshot sections. The first padding sits outside the
 * background and leaves a gap above each card; the second pads the content inside the card.
 */
@Composable
private fun InfoCard(title: String, child: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(AppTheme.colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.cardPadding),
    ) {
        Text(
            text = title,
            color = AppTheme.colors.textTertiary,
            fontSize = AppDimensions.fontSm,
            modifier = Modifier.padding(bottom = AppDimensions.spacingSm),
        )
        child()
    }
}

/** 举报描述；未填写时显示占位文字。 */
@Composable
private fun ComplaintContent(detail: ComplaintItem) {
    // An empty description shows placeholder text in the tertiary colour instead of a blank line.
    if (detail.content.isNotEmpty()) {
        Text(detail.content, color = AppTheme.colors.textPrimary, fontSize = AppDimensions.fontBase, lineHeight = 24.sp)
    } else {
        Text("（未填写举报描述）", color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontBase)
    }
}

// Rows of three square images; a short last row is filled with empty weighted spacers.
@Composable
private fun EvidenceGrid(urls: List<String>, onPreview: (String) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // chunked yields full rows plus one shorter last row when the count is not a multiple of
        // the column count.
        urls.chunked(EVIDENCE_COLUMNS).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingSm),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
            ) {
                // Each image takes an equal weighted share of the row and is kept square by
                // aspectRatio(1f). Crop fills the square, and a tap hands this image's URL to
                // onPreview.
                row.forEach { url ->
                    CachedImage(
                        url = url,
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(AppDimensions.radiusLg))
                            .clickable { onPreview(url) },
                        contentScale = ContentScale.Crop,
                    )
                }
                // Pads a short last row with weighted spacers. With one image in the row, two
                // spacers are added, so that image keeps a third of the width instead of
                // stretching across the row.
                repeat(EVIDENCE_COLUMNS - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun InfoRow(
    label: String,
    value: String,
    valueColor: Color = AppTheme.colors.textPrimary
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = AppDimensions.spacingXs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier.width(80.dp),
            color = AppTheme.colors.textSecondary,
            fontSize = AppDimensions.fontMd
        )
        Text(
            text = value,
            color = valueColor,
            fontSize = AppDimensions.fontMd
        )
    }
}

/**
 * Reads the "title" and "nickname" keys from the snapshot JSON object, and shows a row for each
 * non-empty value. When a key is present, its value must be a JSON primitive, because
 * jsonPrimitive throws on an object or array.
 */
@Composable
private fun TargetSnapshotCard(detail: com.jaltara.snapwhen.data.model.ComplaintItem) {
    val snapshot = detail.targetSnapshot
    // A missing key and a JSON null both end up as an empty string. For example,
    // {"title":"Hi","nickname":null} gives title "Hi" and an empty nickname, so only the title row
    // is shown.
    val title = snapshot?.get("title")?.jsonPrimitive?.contentOrNull.orEmpty()
    val nickname = snapshot?.get("nickname")?.jsonPrimitive?.contentOrNull.orEmpty()
    InfoCard(title = "被举报内容") {
        if (title.isNotEmpty()) {
            SnapshotRow(label = "标题：", value = title, maxLines = 2)
        }
        if (nickname.isNotEmpty()) {
            SnapshotRow(label = "作者：", value = nickname, maxLines = 1)
        }
        // When neither field has text, a placeholder line is shown so the card is never empty.
        if (title.isEmpty() && nickname.isEmpty()) {
            Text(
                text = "（内容快照暂无摘要信息）",
                color = AppTheme.colors.textTertiary,
                fontSize = AppDimensions.fontSm
            )
        }
    }
}

/**
 * The value takes the remaining width and is cut off with an ellipsis after maxLines. Top
 * alignment keeps the label level with the value's first line when the value wraps.
 */
@Composable
private fun SnapshotRow(label: String, value: String, maxLines: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = AppDimensions.spacingXs),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            color = AppTheme.colors.textTertiary,
            fontSize = AppDimensions.fontSm
        )
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.textPrimary,
            fontSize = AppDimensions.fontSm,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines
        )
    }
}

// Builds the card that shows the handling result of a complaint and the time it was handled.
@Composable
private fun HandleResultCard(detail: ComplaintItem) {
    // Built without InfoCard because it uses its own background colour and a title row with an
    // icon. The outer padding leaves the same gap above the card as the other cards.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(
                AppTheme.colors.primaryLighter,
                RoundedCornerShape(AppDimensions.radiusLg)
            )
            .padding(AppDimensions.cardPadding)
    ) {
        // 标题
        Row(
            modifier = Modifier.padding(bottom = AppDimensions.spacingSm)
        ) {
            Text(
                "\u2696",
                fontSize = AppDimensions.fontMd
            )
            Text(
                "处理结果",
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Medium,
                color = AppTheme.colors.primaryDark,
                modifier = Modifier.padding(start = AppDimensions.spacingXs)
            )
        }

        // 内容
        val result = detail.handleResult
        // isNullOrEmpty treats a null and an empty result the same, and both get the placeholder
        // text.
        if (!result.isNullOrEmpty()) {
            Text(
                result,
                fontSize = AppDimensions.fontBase,
                color = AppTheme.colors.textPrimary,
                lineHeight = 24.sp
            )
        } else {
            Text(
                "（处理结果说明暂未填写）",
                fontSize = AppDimensions.fontBase,
                color = AppTheme.colors.textTertiary
            )
        }

        // 处理时间
        if (!detail.handledAt.isNullOrEmpty()) {
            // Arrangement.End pushes the label and the formatted time to the right edge of the
            // card.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingSm),
                horizontalArrangement = Arrangement.End
            ) {
                Text(
                    "处理时间：",
                    fontSize = AppDimensions.fontXs,
                    color = AppTheme.colors.textTertiary
                )
                // The elvis fallback only satisfies the nullable type here, since the enclosing
                // check has already excluded null and empty values.
                Text(
                    isoToDateTimeText(detail.handledAt ?: ""),
                    fontSize = AppDimensions.fontXs,
                    color = AppTheme.colors.textTertiary
                )
            }
        }
    }
}

/** 加载状态视图 */
@Composable
private fun ComplaintDetailLoading(modifier: Modifier = Modifier) {
    // The caller passes a weighted modifier, so this column fills the height below the TopBar and
    // centres the spinner and label in it.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(40.dp),
            color = AppTheme.colors.primary,
            strokeWidth = 3.dp
        )
        Text(
            text = "加载中...",
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
            color = AppTheme.colors.textTertiary,
            fontSize = AppDimensions.fontSm
        )
    }
}

/** 错误状态视图 */
@Composable
private fun ComplaintDetailError(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colors
    
    // Shares the same weighted, centred layout as the loading view, so switching between them does
    // not shift the page.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "😕", fontSize = 48.sp)
        Text(
            text = "加载失败",
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontBase,
            textAlign = TextAlign.Center
        )
        // A styled Text serves as the retry button. The modifier order draws the fill and border
        // first, then makes the area clickable, then adds padding inside, so the padded area is
        // included in the tap target.
        Text(
            text = "重试",
            modifier = Modifier
                .padding(top = AppDimensions.spacingLg)
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                .border(1.dp, colors.primary, RoundedCornerShape(AppDimensions.radiusLg))
                .clickable(onClick = onRetry)
                .padding(horizontal = AppDimensions.spacingXl, vertical = AppDimensions.spacingSm),
            color = colors.textOrange,
            fontSize = AppDimensions.fontBase
        )
    }
}

// The AppealHintCard composable from the complaint detail page.
// It draws a warning-coloured card with a tip line, explanatory texts and a button
// that opens the appeal submission screen for the given complaint.
@Composable
private fun AppealHintCard(complaintId: String) {
    val colors = AppTheme.colors

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(
                color = colors.warningBg,
                shape = RoundedCornerShape(AppDimensions.radiusLg)
            )
            .padding(AppDimensions.spacingMd)
    ) {
        // The icon sits in a fixed slot, and the weighted text column beside it wraps long lines
        // within the rest of the width.
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = "💡",
                fontSize = AppDimensions.fontMd
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingSm)
            ) {
                Text(
                    text = "如对处理结果有异议，可申请申诉",
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm
                )
                Text(
                    text = "申诉将由内容方提交，复核结论以站内信通知",
                    modifier = Modifier.padding(top = 2.dp),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs
                )
            }
        }

        // 申诉按钮 - 跳转到申诉提交页
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm)
                .height(40.dp)
                .background(
                    color = colors.primary,
                    shape = RoundedCornerShape(AppDimensions.radiusFull)
                )
                .clickable {
                    // Opens the appeal submission route and passes this complaint's id as the
                    // "complaintId" argument.
                    AppNav.push("AppealSubmit", mapOf("complaintId" to complaintId))
                },
            contentAlignment = Alignment.Center
        ) {
            // Centred inside the 40dp full-radius pill, so the whole pill reacts to taps, not just
            // the label.
            Text(
                text = "申请申诉",
                color = colors.textInverse,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
