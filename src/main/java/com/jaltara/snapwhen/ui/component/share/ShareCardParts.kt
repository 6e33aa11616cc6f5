/*
 * Provides the reusable Compose building blocks of a share card: a brand header and footer that
 * share the same cropped app logo, a progress ring, metric cells, section titles, scene score
 * rows, colour chips and five-step intensity rows. None of these functions holds Compose state;
 * each draws from its arguments, ShareColors and a few fixed colours, so a caller can arrange them
 * freely inside its own card layout. Percent-style scores pass through the same divide-by-100 and
 * clamp-to-0..1 step in both the ring and the scene score bar. Whole-number scores are shown
 * through the half-to-even roundToInt extension declared at the bottom of the file.
 */
package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.R
import com.jaltara.snapwhen.ui.theme.ShareBrandBlock
import kotlin.math.round

// ============================================================================
// 共用分享卡片组件
// ============================================================================

/** 默认卡片外宽/内边距/圆角。 */
val shareCardWidth: Dp = 540.dp
/**
 * Horizontal inset used by both the brand header and the brand footer, so their logos line up on
 * the same left edge.
 */
val shareCardPad: Dp = 28.dp
val shareCardOuterRadius: Dp = 24.dp
val shareCardInnerRadius: Dp = 20.dp

// ────────────────────────────────────────────────────────────────────────────
// 品牌 Logo / 品牌区
// ────────────────────────────────────────────────────────────────────────────

/** App 品牌 Logo（小图标）：同一源图 + Crop + 圆角。 */
@Composable
fun ShareAppLogo(size: Dp, cornerRadius: Dp = 8.dp) {
    // Crop fills the square or rounded box completely, trimming the source image rather than
    // letterboxing it, and the clip is applied after the size so the corner radius is measured on
    // the final size.
    Image(
        painter = painterResource(id = R.drawable.snapwhen_icon_v1_216),
        contentDescription = "Snapwhen",
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(cornerRadius)),
        contentScale = ContentScale.Crop,
    )
}

/** 卡片顶部品牌行：Logo + 应用名 + subtitle。 */
@Composable
fun ShareBrandHeader(subtitle: String, height: Dp = 56.dp) {
    // Padding is applied before background, so cardBg is painted only inside the shareCardPad
    // insets and the two side strips show whatever lies behind the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .padding(horizontal = shareCardPad)
            .background(ShareColors.cardBg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The header logo uses the default 8dp corner radius at 32dp, while the footer uses a
        // smaller 24dp logo with 6dp corners.
        ShareAppLogo(32.dp)
        Column(
            modifier = Modifier.padding(start = 8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Snapwhen",
                color = ShareColors.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            // The subtitle uses a fixed grey instead of a ShareColors entry, so theme changes to
            // ShareColors do not affect it.
            Text(
                text = subtitle,
                modifier = Modifier.padding(top = 1.dp),
                color = Color(0xFF6B7280),
                fontSize = 10.sp,
            )
        }
        // Nothing follows this spacer, so it only absorbs the leftover width and keeps the logo
        // and text pinned to the start.
        Spacer(Modifier.weight(1f))
    }
}

/**
 * 卡片底部品牌区：Logo + 标语 + 可选 QR 说明，[ShareBrandBlock.showQr] 为真时显示 [ShareQrCode]。
 */
@Composable
fun ShareBrandFooter(
    brand: ShareBrandBlock,
    modifier: Modifier = Modifier,
    captionColor: Color = ShareColors.brandCaption,
    qrSize: Dp = 48.dp,
    height: Dp = 75.dp,
) {
    // As in the header, padding comes before background, so brandBg does not cover the
    // shareCardPad strips on either side.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .padding(horizontal = shareCardPad)
            .background(ShareColors.brandBg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ShareAppLogo(24.dp, 6.dp)
        // Giving the text column weight 1f makes it take all remaining width, which pushes the
        // optional QR code to the trailing edge.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = brand.slogan,
                color = ShareColors.brandText,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // The caption line is shown whenever it is non-empty, independently of showQr, so a
            // caption can appear without a QR code and a QR code without a caption.
            if (brand.qrCaption.isNotEmpty()) {
                Text(
                    text = brand.qrCaption,
                    modifier = Modifier.padding(top = 4.dp),
                    color = captionColor,
                    fontSize = 11.sp,
                )
            }
        }
        if (brand.showQr) {
            // Arguments are positional: URL, size, an 8dp start gap, then textPrimary and
            // brandIconBg as the two colours passed to ShareQrCode.
            ShareQrCode(
                brand.qrUrl,
                qrSize,
                Modifier.padding(start = 8.dp),
                ShareColors.textPrimary,
                ShareColors.brandIconBg,
            )
        }
    }
}

// ────────────────────────────────────────────────────────────────────────────
// 环形图 / 指标格 / 段落 / 条目 行
// ────────────────────────────────────────────────────────────────────────────

/**
 * 环形图（Material3 CircularProgressIndicator，value 0-100），
 * 中心内容由调用方通过 [center] 提供。
 */
@Composable
fun ShareRing(
    value: Double,
    size: Dp,
    color: Color,
    trackColor: Color,
    strokeWidth: Dp,
    center: @Composable () -> Unit,
) {
    Box(modifier = Modifier.size(size), contentAlignment = Alignment.Center) {
        // The value is treated as a percentage, e.g. 85.0 becomes 0.85; values below 0 or above
        // 100 clamp to an empty or full ring. The lambda form reads value at draw time.
        CircularProgressIndicator(
            progress = { (value / 100.0).coerceIn(0.0, 1.0).toFloat() },
            modifier = Modifier.fillMaxSize(),
            color = color,
            strokeWidth = strokeWidth,
            trackColor = trackColor,
        )
        // Drawn after the indicator inside a centred Box, so the caller's content sits on top of
        // the ring in its middle.
        center()
    }
}

/** 指标格（大数值 + 标签 + 可选等级胶囊）。 */
@Composable
fun ShareMetricCell(
    value: String,
    label: String,
    level: String?,
    color: Color,
    badgeBg: Color,
    modifier: Modifier = Modifier,
) {
    // Only vertical padding is added; width comes entirely from the caller's modifier, e.g. a
    // weight in a Row of several cells.
    Column(
        modifier = modifier.padding(horizontal = 0.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = value,
            color = color,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = label, modifier = Modifier.padding(top = 2.dp),
            color = ShareColors.textSecondary, fontSize = 11.sp,
        )
        // A null level omits the capsule completely, so cells with and without a level have
        // different heights.
        if (level != null) {
            // Here background comes before the inner padding, so the capsule fill covers the 6dp
            // and 2dp padding around the text, unlike the header where padding comes first.
            Text(
                text = level,
                modifier = Modifier
                    .padding(top = 2.dp)
                    .background(badgeBg, RoundedCornerShape(6.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = color,
                fontSize = 9.sp,
            )
        }
    }
}

/** 段落标题前的 3dp×14dp 圆角标记条。 */
@Composable
fun ShareSectionBar(color: Color, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .width(3.dp)
            .height(14.dp)
            .background(color, RoundedCornerShape(2.dp)),
    )
}

/** 段落标题栏：标记条 + 标题 + 可选右侧胶囊。 */
@Composable
fun ShareSectionHead(title: String, chip: String, barColor: Color) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The 3dp bar is vertically centred against the title by the row's CenterVertically
        // alignment.
        ShareSectionBar(barColor)
        Text(
            text = title, modifier = Modifier.padding(start = 6.dp),
            color = ShareColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold,
        )
        // Pushes the optional chip to the far right edge regardless of title length.
        Spacer(Modifier.weight(1f))
        // An empty chip string skips the capsule; the spacer still fills the row.
        if (chip.isNotEmpty()) {
            // Chip colours are fixed values rather than taken from ShareColors, so every section
            // head uses the same capsule colours.
            Text(
                text = chip,
                modifier = Modifier
                    .background(Color(0xFFFFF1E2), RoundedCornerShape(9.dp))
                    .padding(horizontal = 7.dp, vertical = 3.dp),
                color = Color(0xFFB25308),
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * 机位评分行：Emoji 格 + 名称（含推荐胶囊）+ 时间 + 分数与分数条。
 */
@Composable
fun ShareSceneRow(row: SceneRowShareData, showDivider: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Color(...) reads emojiBg as a packed ARGB value, so the alpha must be in the top byte or
        // the tile comes out transparent.
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(Color(row.emojiBg), RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = row.emoji, fontSize = 18.sp)
        }
        // Weight 1f lets the name and time column take the space between the emoji tile and the
        // score column.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = row.name, color = ShareColors.textPrimary,
                    fontSize = 15.sp, fontWeight = FontWeight.Bold,
                )
                // Only rows flagged isBest get the gradient capsule, drawn from sunsetHeadFrom to
                // sunsetHeadTo left to right.
                if (row.isBest) {
                    Text(
                        text = "⭐ 推荐",
                        modifier = Modifier
                            .padding(start = 6.dp)
                            .background(
                                Brush.horizontalGradient(
                                    listOf(ShareColors.sunsetHeadFrom, ShareColors.sunsetHeadTo),
                                ),
                                RoundedCornerShape(6.dp),
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
            Text(
                text = row.time, modifier = Modifier.padding(top = 3.dp),
                color = Color(0xFF6B7280), fontSize = 11.sp,
            )
        }
        // 右侧：分数 + 条
        Column(horizontalAlignment = Alignment.End) {
            // Resolves to this file's half-to-even roundToInt, so 72.5 shows as 72 and 73.5 as 74.
            Text(
                text = row.score.roundToInt().toString(), color = Color(row.color),
                fontSize = 20.sp, fontWeight = FontWeight.Bold,
            )
            // The track is a fixed 300dp wide and 10dp tall, clipped to 4dp corners so the inner
            // fill is trimmed to the same rounding.
            Box(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .width(300.dp)
                    .height(10.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(ShareColors.innerTrack),
            ) {
                // The fill width is a fraction of the 300dp track: score 75 gives 0.75, which is
                // 225dp, and scores outside 0..100 clamp to empty or full.
                Box(
                    modifier = Modifier
                        .fillMaxWidth((row.score / 100.0).coerceIn(0.0, 1.0).toFloat())
                        .height(8.dp)
                        .background(Color(row.color), RoundedCornerShape(4.dp)),
                )
            }
        }
    }
}

/** 小圆点。 */
@Composable
fun ShareDot(color: Color, size: Dp = 7.dp) {
    Box(modifier = Modifier.size(size).background(color, CircleShape))
}

/**
 * 参考色胶囊：以 [hex] 为底色，前景色由 ShareDataBuilder.contrastOn(hex) 计算，
 * 文字居中、单行省略。
 */
@Composable
fun ShareColorChip(name: String, hex: Long) {
    // The chip's fill and its text colour both come from the same hex value, read as packed ARGB
    // for Color, so changing one input changes both.
    Text(
        text = name,
        modifier = Modifier
            .background(Color(hex), RoundedCornerShape(7.dp))
            .padding(horizontal = 13.dp, vertical = 6.dp),
        color = Color(ShareDataBuilder.contrastOn(hex)),
        fontSize = 11.sp, fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

/**
 * 5 档强度行：5 个 emoji（前 [level] 个不透明，其余淡化）+ 5 个亮格 + 说明文字。
 */
@Composable
fun ShareIntensityRow(emoji: String, level: Int, activeColor: Color, text: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
            // Exactly five emojis are always drawn; a level of 0 or below fades all of them and
            // any level of 5 or more shows all at full opacity.
            for (i in 0 until 5) {
                // With level 3, indices 0 to 2 draw at alpha 1 and indices 3 and 4 at 0.22.
                Text(
                    text = emoji,
                    modifier = Modifier.alpha(if (i < level) 1f else 0.22f),
                    fontSize = 20.sp,
                )
            }
        }
        Row(
            modifier = Modifier.padding(start = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Uses the same i < level test as the emojis, so the lit squares always match the
            // number of opaque emojis.
            for (i in 0 until 5) {
                Box(
                    modifier = Modifier
                        .size(7.dp)
                        .background(
                            if (i < level) activeColor else ShareColors.cloudTrack,
                            RoundedCornerShape(4.dp),
                        ),
                )
            }
        }
        // The description has no weight or maxLines, so long text takes whatever width the two
        // fixed groups leave and wraps within it.
        Text(
            text = text,
            modifier = Modifier.padding(start = 8.dp),
            color = ShareColors.textSecondary,
            fontSize = 12.sp,
        )
    }
}

/** 四舍六入五取偶后取整。 */
fun Double.roundToInt(): Int = round(this).toInt()
