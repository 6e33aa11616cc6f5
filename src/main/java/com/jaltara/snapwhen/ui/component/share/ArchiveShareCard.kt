/*
 * Draws a fixed-width share card for one archived shot, reading every value from a single
 * ArchiveShareData and holding no state of its own. Sections stack top to bottom in one Column:
 * the brand header, a 320dp hero photo with date, time and place laid over it, a story panel with
 * tag and score, an optional mentor panel, and the brand footer. Most optional fields are tested
 * with isNotEmpty, so an empty string drops its row or panel rather than leaving a gap. The one
 * nullable field, photoQualityScore, shows a placeholder instead.
 */
package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 档案分享卡片：头图 + 日期时间 + 地点、作品艺术评分、现场场景、分析、导师寄语、品牌脚。
 */
@Composable
fun ArchiveShareCard(data: ArchiveShareData, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so its constraints apply before the fixed card width. The
    // clip follows the rounded background so that child content, such as the full-bleed hero
    // image, is cut to the same outer corners instead of spilling past them.
    Column(
        modifier = modifier
            .width(shareCardWidth)
            .background(ShareColors.pageBg, RoundedCornerShape(shareCardOuterRadius))
            .clip(RoundedCornerShape(shareCardOuterRadius)),
    ) {
        // Header text is a fixed subtitle, independent of the data passed in.
        ShareBrandHeader(subtitle = "追光档案")

        // ── 实拍档案头图（拍摄日期 · 时分 + 地点 + 头图渐变）───────
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(320.dp)
                .clip(RoundedCornerShape(0.dp)),
        ) {
            // With a bitmap, ContentScale.Fit keeps the whole photo inside the 320dp box, and the
            // black background fills any letterbox bars. With no bitmap, a four-stop diagonal
            // gradient fills the area so the overlaid text still has a backdrop.
            if (data.photoBitmap != null) {
                Image(
                    bitmap = data.photoBitmap,
                    contentDescription = "实拍照片",
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black),
                    contentScale = ContentScale.Fit,
                )
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.linearGradient(
                                0.0f to Color(0xFFFF8A4C),
                                0.4f to Color(0xFFE74C5E),
                                0.75f to Color(0xFF9B59B6),
                                1.0f to Color(0xFF34495E),
                            ),
                        ),
                )
            }
            // Box children draw in order, so this scrim sits above the photo and below the text.
            // It fades from fully transparent at its top to about 70% opaque black along the
            // bottom 120dp, keeping white text readable on bright photos.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp)
                    .align(Alignment.BottomStart)
                    .background(
                        Brush.verticalGradient(
                            0.0f to Color(0x00000000),
                            1.0f to Color(0xB3000000),
                        ),
                    ),
            )
            // Aligned to the bottom-left of the hero Box, so the date block grows upward from 16dp
            // above the bottom edge.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .padding(horizontal = shareCardPad)
                    .padding(bottom = 16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The date is always shown, even when empty. The time sits beside it only when
                // timeDisplay is non-empty, which avoids a stray 8dp gap.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = data.dateDisplay,
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    if (data.timeDisplay.isNotEmpty()) {
                        Text(
                            text = data.timeDisplay,
                            color = Color(0xD9FFFFFF),
                            fontSize = 14.sp,
                            modifier = Modifier.padding(start = 8.dp),
                        )
                    }
                }
                // The whole place row, pin glyph included, is dropped for an empty address. Long
                // addresses are cut to one line with an ellipsis so they cannot push the date
                // block up over the photo.
                if (data.shootAddress.isNotEmpty()) {
                    Row(
                        modifier = Modifier.padding(top = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("\uD83D\uDCCD", fontSize = 14.sp)
                        Text(
                            text = data.shootAddress,
                            color = Color(0xD9FFFFFF),
                            fontSize = 13.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.padding(start = 4.dp),
                        )
                    }
                }
            }
        }

        // ── 作品艺术评分 ─────────────
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = shareCardPad)
                .padding(top = 16.dp)
                .background(ShareColors.cardBg, RoundedCornerShape(shareCardInnerRadius))
                .padding(18.dp),
        ) {
            // Title row: the weighted Spacer takes all leftover width, which pushes the optional
            // tag pill to the right edge whatever the title length.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "追光故事",
                    color = ShareColors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text(text = "✨", fontSize = 14.sp, modifier = Modifier.padding(start = 6.dp))
                Spacer(Modifier.weight(1f))
                // aestheticTagBg and aestheticTagColor are passed straight to Color(...) as packed
                // ARGB values. They are read only when the tag text is non-empty.
                if (data.aestheticTagText.isNotEmpty()) {
                    Row(
                        modifier = Modifier
                            .background(Color(data.aestheticTagBg), RoundedCornerShape(999.dp))
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The emoji inside the pill uses the default text colour, not the tag
                        // colour.
                        Text(text = "🏷️", fontSize = 11.sp)
                        Text(
                            text = data.aestheticTagText,
                            color = Color(data.aestheticTagColor),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(start = 4.dp),
                        )
                    }
                }
            }
            // The score block always renders, so the card keeps the same shape whether or not a
            // score exists.
            Column(modifier = Modifier.padding(top = 12.dp), horizontalAlignment = Alignment.Start) {
                Text(
                    text = "作品艺术评分",
                    color = Color(0xFF6B7280),
                    fontSize = 11.sp,
                )
                Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Bottom) {
                    // The score is rounded to a whole number: 86.4 shows as 86 and 86.5 as 87,
                    // because roundToInt rounds halves upward. A null score shows "--" before the
                    // fixed "/100" suffix.
                    Text(
                        text = data.photoQualityScore?.roundToInt()?.toString() ?: "--",
                        color = ShareColors.sunsetHeadFrom,
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The bottom padding lifts the small suffix off the baseline of the 40sp
                    // score, since the Row aligns its children by their bottom edges.
                    Text(
                        text = "/100",
                        color = Color(0xFF6B7280),
                        fontSize = 13.sp,
                        modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
                    )
                }
            }
            // The scene row needs a non-empty actualScene; its label and value share one line.
            if (data.actualScene.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = "🌅", fontSize = 13.sp)
                    Text(
                        text = "现场场景：",
                        color = Color(0xFF5A6B8C),
                        fontSize = 13.sp,
                        modifier = Modifier.padding(start = 4.dp),
                    )
                    Text(
                        text = data.actualScene,
                        color = ShareColors.textPrimary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
            // Free-form analysis text under the scene, with no line limit, so long text makes the
            // card taller.
            if (data.analysis.isNotEmpty()) {
                Text(
                    text = data.analysis,
                    color = Color(0xFF5A6B8C),
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        }

        // The whole mentor panel, including its AI badge and signature, appears only when
        // mentorMessage is non-empty. The footer's 16dp top padding then follows the story panel
        // directly.
        if (data.mentorMessage.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = shareCardPad)
                    .padding(top = 12.dp)
                    .background(ShareColors.tipsFrom, RoundedCornerShape(shareCardInnerRadius))
                    .padding(18.dp),
            ) {
                // Heading row: icon, title, then a small grey badge that marks the message as
                // machine-generated.
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("\uD83D\uDC9C", fontSize = 16.sp)
                    Text(
                        text = "导师寄语",
                        color = ShareColors.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.padding(start = 6.dp),
                    )
                    Row(
                        modifier = Modifier
                            .padding(start = 6.dp)
                            .background(Color(0xFF888888), RoundedCornerShape(3.dp))
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Badge text is 8sp on a 3dp-rounded grey chip, kept deliberately smaller
                        // than the 16sp title.
                        Text("✦", color = Color.White, fontSize = 8.sp)
                        Text("AI生成", color = Color.White, fontSize = 8.sp, modifier = Modifier.padding(start = 2.dp))
                    }
                }
                // The mentor message is shown in full, without maxLines, so its length sets the
                // panel height.
                Text(
                    text = data.mentorMessage,
                    color = ShareColors.textPrimary,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 8.dp),
                )
                // The fixed signature is right-aligned by filling the full width and using
                // TextAlign.End.
                Text(
                    text = "— 追光导师",
                    color = ShareColors.sunsetHeadFrom,
                    fontSize = 12.sp,
                    textAlign = TextAlign.End,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                )
            }
        }

        // The footer content comes from data.brand and closes the card, separated from the last
        // visible panel by 16dp.
        ShareBrandFooter(data.brand, modifier = Modifier.padding(top = 16.dp))
    }
}
