/*
 * Draws the lower part of the prediction detail screen in Compose: the shot photos, the upload
 * tip, the disclaimer, the photo-rejection card and the AI advice card built from streamed blocks.
 * It also holds the time checks that decide when a photo may be uploaded. The composables all read
 * and write one shared PredictionDetailState; most taps set its fields (preview, upload sheet,
 * address text) instead of calling back, apart from PhotoRejectCard's onReplace and InfoTipCard's
 * onBlocked. AiAdviceSection walks state.streamingBlocks and hands each block, by its type string,
 * to one renderer. validateUploadTime and isShootTimeInWindow build on earliestSceneTimeMinutes
 * and latestSceneTimeMinutes, which take start or end times from the sunrise or the sunset
 * evaluation result, chosen by state.isSunriseRecord, and reduce them to minutes of the day.
 */
package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.jaltara.snapwhen.domain.util.CosImageUrl
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.data.model.PredictionPhoto
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import androidx.compose.foundation.layout.height
import androidx.compose.ui.graphics.Color
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.draw.shadow
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.data.model.aestheticTagColor
import com.jaltara.snapwhen.data.model.aestheticTagText
import com.jaltara.snapwhen.data.model.iconEmoji
import androidx.compose.foundation.layout.width
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import java.util.Calendar

// ============================================================
// 图片/照片
// ============================================================

// Shows the shot photos in rows of three, with the shoot address and time above them.
@Composable
fun PhotoSection(state: PredictionDetailState) {
    val colors = AppTheme.colors
    // Returns before emitting anything, so with no photos the section adds no heading and no top
    // padding at all.
    if (state.photos.isEmpty()) return
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        horizontalAlignment = Alignment.Start,
    ) {
        Text("实拍照片", color = colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium, modifier = Modifier.fillMaxWidth())

        // Both values fall back to an empty string when detail or the field is null, so the meta
        // row below is drawn only if at least one of them is present.
        val address = state.detail?.shootAddress.orEmpty()
        val time = state.detail?.shootTime.orEmpty()
        if (address.isNotEmpty() || time.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (address.isNotEmpty()) {
                    // The address is cut to one line with an ellipsis and takes the leftover width
                    // through weight(1f); tapping stores the full, untruncated address in
                    // state.addressDialogText.
                    Text("📍 $address",
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontXs,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .weight(1f)
                            .clickable { state.addressDialogText = address })
                }
                // The time has no weight, so it keeps its natural width and the address is the one
                // that shrinks when space runs short.
                if (time.isNotEmpty()) {
                    Text("🕐 $time",
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontXs)
                }
            }
        }

        // Splits the photos into rows of three; for example, seven photos give rows of 3, 3 and 1,
        // and the last row gets two spacers from the repeat below.
        state.photos.chunked(3).forEach { rowPhotos ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                // Each cell loads the URL that CosImageUrl.buildWebp builds from photo.url with
                // 480, cropped to a square by aspectRatio(1f) and ContentScale.Crop; a tap passes
                // the photo to setPreviewFromPhoto, which previews photo.url itself rather than
                // that built URL.
                rowPhotos.forEach { photo ->
                    CachedImage(
                        url = CosImageUrl.buildWebp(photo.url, 480),
                        contentDescription = "实拍照片",
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(AppDimensions.radiusMd))
                            .clickable { state.setPreviewFromPhoto(photo) },
                        contentScale = ContentScale.Crop,
                    )
                }
                // Pad the last row so every photo keeps the same width
                repeat(3 - rowPhotos.size) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

// Points the preview state at the photo's URL, turns off the fallback and makes the preview visible.
// 根据照片初始化预览状态。
fun PredictionDetailState.setPreviewFromPhoto(photo: PredictionPhoto) {
    previewUrl = photo.url
    previewFallback = false
    previewVisible = true
}

/** 「日出后上传」提示卡片 */
@Composable
fun InfoTipCard(state: PredictionDetailState, onBlocked: (String) -> Unit = {}) {
    val colors = AppTheme.colors
    // The whole card is one click target; it opens the upload sheet only after validateUploadTime
    // passes, and when it does not pass, validateUploadTime has already sent the blocking message
    // to onBlocked.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingMd)
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .angledGradientBackground(135f, listOf(colors.tipCardBgStart to 0f, colors.tipCardBgEnd to 1f), RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd)
            .clickable {
                // Open the upload sheet in add mode only when uploading is currently allowed
                if (validateUploadTime(state, onBlocked)) {
                    // isReplacePhotoMode is reset before the sheet is shown so that a flag left
                    // set by a replace flow does not carry over into this add flow.
                    state.isReplacePhotoMode = false
                    state.showUploadSheet = true
                }
            },
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(AppDimensions.radiusFull))
                .background(colors.primary),
            contentAlignment = Alignment.Center
        ) {
            Text("📷", fontSize = 18.sp)
        }
        Column(modifier = Modifier.weight(1f)) {
            // The headline switches between sunrise and sunset wording by state.isSunriseRecord;
            // the subtitle below is the same in both cases.
            Text(
                if (state.isSunriseRecord) "日出后上传你的实拍照片" else "日落后上传你的实拍照片",
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium
            )
            Text(
                "AI导师将为你点评作品，记录专属追光时刻",
                modifier = Modifier.padding(top = 3.dp),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontXs
            )
        }
        Text("›", color = colors.textOrange, fontSize = 20.sp, modifier = Modifier.alpha(0.6f))
    }
}

// Disclaimer card shown under the prediction advice: an info icon and a line of scoring disclaimer text.
@Composable
fun DisclaimerCard(
    state: PredictionDetailState
) {
    val colors = AppTheme.colors

    // 轻量免责说明
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .clip(RoundedCornerShape(AppDimensions.radiusMd))
            .background(colors.backgroundSecondary)
            .padding(AppDimensions.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = "ℹ️",
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm
        )
        // Only the scene word differs between the two disclaimer texts, chosen by isSunriseRecord;
        // weight(1f) lets the text wrap in the space beside the icon.
        Text(
            text = if (state.isSunriseRecord) {
                "评分基于气象数据与AI模型综合分析，仅供参考。实际朝霞效果受多种因素影响，请以实际观测为准。"
            } else {
                "评分基于气象数据与AI模型综合分析，仅供参考。实际晚霞效果受多种因素影响，请以实际观测为准。"
            },
            modifier = Modifier.weight(1f),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm,
            lineHeight = 22.sp
        )
    }
}

// The photo-rejection card of the prediction detail screen. The card is hidden
// when there is no rejection reason; otherwise it shows a warning header, the
// reason title and text, and a button that lets the user replace the photo when
// that is allowed.
@Composable
fun PhotoRejectCard(state: PredictionDetailState, onReplace: () -> Unit) {
    val colors = AppTheme.colors

    // The same reason string that gates the card is also turned into the badge title by
    // state.rejectTitleOf further down.
    if (state.photoRejectReason.isEmpty()) return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingMd)
            .clip(RoundedCornerShape(AppDimensions.radiusXl))
            .background(colors.dangerBg)
            .padding(AppDimensions.cardPadding),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
        ) {
            Text(text = "⚠️", fontSize = AppDimensions.fontLg)
            Text(
                text = "照片未通过校验",
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Bold,
                color = colors.danger,
                modifier = Modifier.weight(1f)
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The reject title sits in a white pill; the trailing spacer keeps the pill at its
            // natural width instead of letting it stretch across the row.
            Text(
                text = state.rejectTitleOf(state.photoRejectReason),
                fontSize = AppDimensions.fontSm,
                color = colors.danger,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .clip(RoundedCornerShape(AppDimensions.radiusSm))
                    .background(Color.White)
                    .padding(horizontal = 8.dp, vertical = 3.dp)
            )
            Spacer(modifier = Modifier.weight(1f))
        }

        // Falls back to a generic message when photoRejectText is empty, so the card always shows
        // some explanation under the title.
        Text(
            text = state.photoRejectText.ifEmpty { "这张照片未通过合法性校验，请更换为符合要求的实拍照片后重新获取AI建议。" },
            fontSize = AppDimensions.fontSm,
            color = colors.textSecondary,
            lineHeight = 20.sp,
            modifier = Modifier
                .fillMaxWidth()
        )
        val detail = state.detail
        // Replacing is allowed unless detail.canReplacePhoto is explicitly false: a null detail or
        // a null flag both count as allowed. When it is not allowed, the button turns textTertiary
        // grey and a tap does nothing, but the button stays visible.
        val canReplace = detail?.canReplacePhoto != false
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .clip(RoundedCornerShape(AppDimensions.radiusFull))
                .background(if (canReplace) colors.primary else colors.textTertiary)
                .clickable { if (canReplace) onReplace() },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "更换照片",
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
                color = colors.textInverse
            )
        }
    }
}

/**
 * Card that renders the AI shooting advice as it streams in. It is hidden until there is something
 * to show, meaning either at least one block or a generation that is in progress.
 */
@Composable
fun AiAdviceSection(state: PredictionDetailState) {
    val colors = AppTheme.colors
    // Skips the whole card when there are no blocks and no generation is running, so a record
    // without advice shows no empty frame.
    if (state.streamingBlocks.isEmpty() && !state.isGeneratingAdvice) return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingMd)
            .clip(RoundedCornerShape(AppDimensions.radiusXl))
            .background(colors.card)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusXl),
                ambientColor = ComponentShadows.brand08,
                spotColor = ComponentShadows.brand08,
            )
            .padding(AppDimensions.cardPadding),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
    ) {
        // 标题行
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(text = "🤖", fontSize = AppDimensions.fontMd)
            Text(
                text = "AI拍摄建议",
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Bold,
            )
            // AI生成标签
            Row(
                modifier = Modifier
                    .padding(start = 6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(ComponentScrim.aiBadgeGray)
                    .padding(horizontal = 4.dp, vertical = 1.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(text = "✦", color = Color.White, fontSize = 8.sp)
                Text(text = "AI生成", color = Color.White, fontSize = 8.sp)
            }

            Spacer(Modifier.weight(1f))

            // The time is shown only when aiAdviceResult is non-null and its generatedAt is
            // non-empty; without both, the header ends at the spacer.
            val generatedAt = state.aiAdviceResult?.generatedAt ?: ""
            if (state.aiAdviceResult != null && generatedAt.isNotEmpty()) {
                Text(
                    text = formatAdviceTime(generatedAt),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                )
            }
        }

        // 加载中状态
        if (state.isGeneratingAdvice && state.streamingBlocks.isEmpty()) {
            // The spinner shows only before the first block arrives; once streamingBlocks has an
            // item, the blocks take its place even while isGeneratingAdvice is still true.
            Row(
                modifier = Modifier.fillMaxWidth().padding(AppDimensions.spacingLg),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = colors.primary,
                    strokeWidth = 2.dp,
                )
                Text(
                    text = "AI正在分析照片...",
                    modifier = Modifier.padding(start = AppDimensions.spacingSm),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                )
            }
        }

        // 结构化块渲染
        for (block in state.streamingBlocks) {
            // Dispatches on the block's type string; a type not listed here matches no branch and
            // is skipped without drawing anything, so unknown block kinds leave the rest of the
            // card intact.
            when (block.type) {
                "section" -> AdviceSectionHeader(state, block)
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

/**
 * Turns an ISO-like timestamp into "date HH:mm" by swapping T for a space, splitting on spaces and
 * keeping the first five characters of the time part. For example, "YYYY-MM-DDT18:30:45" becomes
 * "YYYY-MM-DD 18:30". A string with no T or space splits into one part and is returned unchanged,
 * and any parts after the second are dropped.
 */
fun formatAdviceTime(isoStr: String): String {
    if (isoStr.isEmpty()) return ""
    val date = isoStr.replace('T', ' ').split(' ')
    return if (date.size >= 2) "${date[0]} ${date[1].let { if (it.length >= 5) it.substring(0, 5) else it }}"
    else isoStr
}

// Photo quality card: draws the score, the aesthetic tag, the optional advice text
// and a gauge bar for one advice block.
@Composable
internal fun AdvicePhotoQualityCard(block: AdviceBlock) {
    val colors = AppTheme.colors
    // A missing score counts as 0, and toInt truncates toward zero, so 87.9 becomes 87 and gets
    // the warning colour instead of success.
    val score = (block.score ?: 0.0).toInt()
    val scoreColor = qualityScoreColor(score)
    
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.backgroundSecondary)
            .padding(AppDimensions.spacingLg),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "🖼️",
                        fontSize = AppDimensions.fontMd
                    )
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(
                            text = "$score",
                            color = scoreColor,
                            fontSize = AppDimensions.fontLg,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = "分",
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontXs
                        )
                    }
                }
                // The tag badge's text and background both come from block.tag, through
                // aestheticTagText and aestheticTagColor; the colour value is converted by
                // cssColor before use.
                Text(
                    text = aestheticTagText(block.tag),
                    color = colors.textInverse,
                    fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .clip(RoundedCornerShape(AppDimensions.radiusSm))
                        .background(cssColor(aestheticTagColor(block.tag)))
                        .padding(horizontal = 8.dp, vertical = 2.dp)
                )
            }
            
            val text = block.text
            // The advice text is optional; without it, the score column stands alone in the row.
            if (!text.isNullOrEmpty()) {
                Text(
                    text = text,
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    lineHeight = 20.sp,
                    modifier = Modifier.weight(1f)
                )
            }
        }
        
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(AppDimensions.radiusSm))
                .background(colors.gaugeTrack)
        ) {
            // The filled bar's width fraction is the score clamped to 0..100 and divided by 100.
            // For example, 72 fills 72% of the track, 130 fills all of it and a negative score
            // leaves it empty. The bar uses the same colour as the score number.
            Box(
                modifier = Modifier
                    .fillMaxWidth(score.coerceIn(0, 100) / 100f)
                    .height(6.dp)
                    .clip(RoundedCornerShape(AppDimensions.radiusSm))
                    .background(scoreColor)
            )
        }
    }
}

/**
 * Part of the prediction detail advice section: the score colour helper and the
 * composables that draw an advice section header, a paragraph and a tip.
 */
@Composable
private fun qualityScoreColor(score: Int): Color {
    // Must run inside composition because it reads AppTheme.colors; AdvicePhotoQualityCard uses
    // its result for both the score number and the gauge fill.
    val colors = AppTheme.colors
    // 88+ is good, 72+ is fair, anything lower is muted
    return when {
        score >= 88 -> colors.success
        score >= 72 -> colors.warning
        else -> colors.textTertiary
    }
}

/**
 * Header for a "section" block: the icon comes from state.sectionIcon keyed by block.id, and the
 * "h1" level gets the larger fontMd size while any other or missing level uses fontBase.
 */
@Composable
private fun AdviceSectionHeader(state: PredictionDetailState, block: AdviceBlock) {
    val colors = AppTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingMd, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = state.sectionIcon(block.id), fontSize = AppDimensions.fontBase)
        Text(
            text = block.title.orEmpty(),
            modifier = Modifier.padding(start = 6.dp),
            fontSize = if (block.level == "h1") AppDimensions.fontMd else AppDimensions.fontBase,
            fontWeight = FontWeight.Bold,
            color = colors.textPrimary
        )
    }
}

/**
 * Plain "paragraph" block; a null text renders as an empty Text instead of being skipped.
 */
@Composable
internal fun AdviceParagraph(block: AdviceBlock) {
    val colors = AppTheme.colors
    Text(
        text = block.text.orEmpty(),
        fontSize = AppDimensions.fontSm,
        color = colors.textSecondary,
        lineHeight = 22.sp,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * "tip" block: an emoji chosen by iconEmoji from block.icon, beside text that wraps in the
 * remaining width through weight(1f).
 */
@Composable
internal fun AdviceTip(block: AdviceBlock) {
    val colors = AppTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.infoBg)
            .padding(AppDimensions.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalAlignment = Alignment.Top
    ) {
        Text(text = iconEmoji(block.icon), fontSize = AppDimensions.fontMd)
        Text(
            text = block.text.orEmpty(),
            modifier = Modifier.weight(1f),
            fontSize = AppDimensions.fontSm,
            color = colors.textSecondary,
            lineHeight = 20.sp
        )
    }
}

/**
 * 指标块：数据网格（每行两个数据块）
 */
@Composable
internal fun AdviceMetrics(block: AdviceBlock) {
    val colors = AppTheme.colors
    // A null items list becomes empty, which leaves only the fixed-height column with no rows in
    // it.
    val items = block.items.orEmpty()

    // The grid has a fixed height of 140dp and each row takes weight(1f), so the rows split that
    // height equally; two rows each get half of it minus the spacing between them.
    Column(
        modifier = Modifier.fillMaxWidth().height(140.dp),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        horizontalAlignment = Alignment.Start
    ) {
        // 每行两个数据块，数据块撑满可用空间
        val rows = items.chunked(2)
        // Pairs the items into rows; for example, five items give rows of 2, 2 and 1, and the
        // single-item row gets one spacer from the repeat below so its cell stays at half width.
        rows.forEach { rowItems ->
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top
            ) {
                rowItems.forEach { item ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(AppDimensions.radiusMd))
                            .background(colors.primaryLighter)
                            .padding(AppDimensions.spacingSm),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 图标和标签
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            Text(
                                text = "📊",
                                fontSize = AppDimensions.fontXs
                            )
                            // The label fills the rest of the row beside the fixed emoji and is
                            // cut to one line; the value below may use up to two lines, and a null
                            // value shows "--".
                            Text(
                                text = item.label.orEmpty(),
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(start = 4.dp),
                                color = colors.textTertiary,
                                fontSize = AppDimensions.fontXs,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }

                        // 数值
                        Text(
                            text = item.value ?: "--",
                            color = colors.textOrange,
                            fontSize = AppDimensions.fontBase,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }
                }
                // 填充缺失位置
                repeat(2 - rowItems.size) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/*
 * Draws the parameter card for an advice block: one row per item, with
 * a thin divider between rows.
 */
@Composable
internal fun AdviceParamCardBlock(block: AdviceBlock) {
    // Each row shows param, value and an optional desc chip; the param column has a fixed 64dp
    // width so the values line up across rows.
    AppTheme.colors.let { colors ->
        val items = block.items.orEmpty()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(AppDimensions.radiusLg))
                .background(colors.primaryLighter)
                .padding(horizontal = AppDimensions.spacingMd)
        ) {
            items.forEachIndexed { index, item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = item.param.orEmpty(),
                        fontSize = AppDimensions.fontSm,
                        color = colors.textTertiary,
                        modifier = Modifier.width(64.dp),
                    )
                    Text(
                        text = item.value ?: "--",
                        fontSize = AppDimensions.fontSm,
                        color = colors.textOrange,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    val desc = item.desc
                    if (!desc.isNullOrEmpty()) {
                        Text(
                            text = desc,
                            fontSize = AppDimensions.fontXs,
                            color = colors.textTertiary,
                            modifier = Modifier
                                .clip(RoundedCornerShape(AppDimensions.radiusSm))
                                .background(colors.backgroundSecondary)
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                        )
                    }
                }
                // A divider follows every row except the last; for example, three items get
                // dividers after the first and second rows only.
                if (index < items.size - 1) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(colors.borderLight)
                    )
                }
            }
        }
    }
}

/** Maps a section level to its colour; unknown or missing levels use the primary colour. */
@Composable
private fun sectionLevelColor(level: String?): Color {
    val colors = AppTheme.colors
    // Used for the list markers in AdviceListBlock; the when matches exact lowercase strings, so
    // any other spelling, or null, falls back to primary.
    return when (level) {
        "info" -> colors.info
        "success" -> colors.success
        "warning" -> colors.warning
        "danger" -> colors.danger
        else -> colors.primary
    }
}

/**
 * Decides whether a photo may be uploaded now. It allows the upload (returns true) whenever the
 * data it needs is missing or malformed. It blocks the upload only when the current time is before
 * the earliest scene time on the evaluation date, in which case it calls onBlocked with a message
 * and then returns false.
 */
fun validateUploadTime(state: PredictionDetailState, onBlocked: (String) -> Unit): Boolean {
    val evaluateDate = state.detail?.evaluateDate
    // With no evaluation date there is nothing to compare against, so the upload is allowed.
    if (evaluateDate.isNullOrEmpty()) return true

    // The date must split on "-" into exactly three integer parts, read as year, month and day;
    // any other shape or a non-numeric part lets the upload through.
    val parts = evaluateDate.split("-")
    if (parts.size != 3) return true
    val year = parts[0].toIntOrNull() ?: return true
    val month = parts[1].toIntOrNull() ?: return true
    val day = parts[2].toIntOrNull() ?: return true

    // 无论日出日落，取评估中最早出现的时间
    val earliestMinutes = earliestSceneTimeMinutes(state) ?: return true
    // The minutes of the day are split back into hour and minute; for example, 1065 gives hour 17
    // and minute 45.
    val hour = earliestMinutes / 60
    val minute = earliestMinutes % 60

    val now = Calendar.getInstance()
    // The scene time is built in the device's default time zone. Calendar months are zero-based,
    // hence month - 1, and seconds and milliseconds are zeroed so the comparison is to the minute.
    val sceneTime = Calendar.getInstance().apply {
        set(year, month - 1, day, hour, minute, 0)
        set(Calendar.MILLISECOND, 0)
    }

    // Blocks only while now is strictly earlier than the scene time; at that instant or any time
    // after it, the upload passes.
    if (now.timeInMillis < sceneTime.timeInMillis) {
        // Hour and minute are formatted through state.pad2 for the message, which also repeats the
        // raw evaluation date string.
        val timeStr = "${state.pad2(hour)}:${state.pad2(minute)}"
        val sceneName = if (state.isSunriseRecord) "日出" else "日落"
        onBlocked("$sceneName 还没开始（$evaluateDate $timeStr），此刻的照片可能并非$sceneName 实况")
        return false
    }

    return true
}

/** 收集评估中所有可用「时间」，返回最早一个（分钟数），用于判断拍摄时间 / 上传时刻是否在评估范围内 */
fun earliestSceneTimeMinutes(state: PredictionDetailState): Int? {
    // Gathers candidate time strings from whichever evaluation result matches the record type,
    // parses each one with parseTimeToMinutes and returns the smallest. It returns null when that
    // evaluation result is null or when no candidate parses.
    val candidates = mutableListOf<String>()

    if (state.isSunriseRecord) {
        // Sunrise fields are nullable at each level, so each value is added only when its whole
        // chain of fields is present.
        val sr = state.sunriseEvalResult ?: return null

        // 日出评估：收集各高光时刻的开始时间，最后取最早的那个
        sr.dawnAnalysis?.civilDawn?.let { candidates.add(it) }
        sr.dawnAnalysis?.blueHour?.start?.let { candidates.add(it) }
        sr.blueHour?.start?.let { candidates.add(it) }

        sr.dawnAnalysis?.shootingWindow?.start?.let { candidates.add(it) }
        sr.goldenHour?.start?.let { candidates.add(it) }
        if (sr.sunriseTime.isNotEmpty()) candidates.add(sr.sunriseTime)

        sr.peakMoment?.apply {
            fireCloudPeak?.start?.let { candidates.add(it) }
            sunDiscPeak?.start?.let { candidates.add(it) }
            silhouettePeak?.start?.let { candidates.add(it) }
            mistBurnOff?.start?.let { candidates.add(it) }
            overallPeak?.start?.let { candidates.add(it) }
        }

        // Unlike most sunrise values above, the timelapse start is filtered for empty strings
        // here; every candidate is still parsed later and dropped if parseTimeToMinutes gives
        // null.
        sr.timelapseAdvice?.startTime?.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
    } else {
        // The sunset result's nested fields are read without null checks, and each start string is
        // skipped when it is empty.
        val ev = state.evalResult ?: return null

        // 日落：金色时刻 → 蓝调时刻 → 日落时刻 → 峰值时刻（按开始时间）→ 延时摄影
        ev.goldenHour.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.blueHour.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        if (ev.sunsetTime.isNotEmpty()) candidates.add(ev.sunsetTime)

        ev.peakMoment.fireCloudPeak.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.sunDiscPeak.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.silhouettePeak.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.overallPeak.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }

        ev.timelapseAdvice.startTime.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
    }

    // mapNotNull drops any string that parseTimeToMinutes cannot convert, and minOrNull gives null
    // when nothing is left; for example, candidates that parse to 1090 and 1065 return 1065.
    return candidates.mapNotNull { parseTimeToMinutes(it) }.minOrNull()
}

/** 收集评估中所有可用「时间」，返回最晚一个（分钟数），用于判断拍摄时间 / 上传时刻是否在评估范围内 */
fun latestSceneTimeMinutes(state: PredictionDetailState): Int? {
    // Mirrors earliestSceneTimeMinutes using end times and the largest value. On the sunrise side
    // it reads only the peak moments, golden hour, dawn shooting window, dawn blue hour and
    // timelapse end. On the sunset side it reads golden hour, blue hour, the peak moments and
    // timelapse end, with no sunset time.
    val candidates = mutableListOf<String>()

    if (state.isSunriseRecord) {
        val sr = state.sunriseEvalResult ?: return null

        // 日出评估：收集各高光时刻的结束时间，最后取最晚的那个
        sr.peakMoment?.apply {
            mistBurnOff?.end?.let { candidates.add(it) }
            fireCloudPeak?.end?.let { candidates.add(it) }
            sunDiscPeak?.end?.let { candidates.add(it) }
            silhouettePeak?.end?.let { candidates.add(it) }
            overallPeak?.end?.let { candidates.add(it) }
        }

        sr.goldenHour?.end?.let { candidates.add(it) }

        sr.dawnAnalysis?.shootingWindow?.end?.let { candidates.add(it) }
        sr.dawnAnalysis?.blueHour?.end?.let { candidates.add(it) }

        sr.timelapseAdvice?.endTime?.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
    } else {
        val ev = state.evalResult ?: return null

        // 日落：金色时刻 → 蓝调时刻 → 峰值时刻（按结束时间）→ 延时摄影
        ev.goldenHour.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.blueHour.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.fireCloudPeak.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.sunDiscPeak.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.silhouettePeak.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.overallPeak.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }

        ev.timelapseAdvice.endTime.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
    }

    // Returns the largest parsed end time in minutes, or null when the evaluation result is
    // missing or no end time parses.
    return candidates.mapNotNull { parseTimeToMinutes(it) }.maxOrNull()
}

/**
 * Returns true only when the earliest start, the latest end and the shoot time all parse and the
 * shoot time lies between the first two, bounds included; any missing piece gives false. For
 * example, earliest 1050 and latest 1140 with a shoot time of 1140 give true, while 1141 gives
 * false.
 */
fun isShootTimeInWindow(state: PredictionDetailState): Boolean {
    val earliest = earliestSceneTimeMinutes(state) ?: return false
    val latest = latestSceneTimeMinutes(state) ?: return false
    // The shoot time comes from state.shootHhmm and goes through the same parseTimeToMinutes as
    // the scene times, so all three are compared as minutes of the day.
    val shoot = parseTimeToMinutes(state.shootHhmm()) ?: return false
    return shoot in earliest..latest
}

/**
 * Preview only: draws DisclaimerCard with a default-constructed state inside SnapwhenTheme, so
 * that AppTheme.colors resolves.
 */
@Preview(showBackground = true)
@Composable
private fun DisclaimerCardPreview() {
    SnapwhenTheme {
        DisclaimerCard(state = PredictionDetailState())
    }
}

/**
 * Draws the advice items of one block as a numbered list when the block is ordered,
 * otherwise as a bulleted list.
 */
@Composable
internal fun AdviceListBlock(block: AdviceBlock) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
    ) {
        // A null items list draws nothing; each item gets its own row, with the marker on the left
        // and the text wrapping beside it through weight(1f).
        block.items?.forEachIndexed { index, item ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                // Numbers start at 1 from the list index. Only ordered == true gives numbers, so
                // false and null both give bullets. The marker colour follows the item's level
                // through sectionLevelColor.
                Text(
                    text = if (block.ordered == true) "${index + 1}." else "•",
                    color = sectionLevelColor(item.level),
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = item.text.orEmpty(),
                    modifier = Modifier.weight(1f),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    lineHeight = 20.sp,
                )
            }
        }
    }
}
