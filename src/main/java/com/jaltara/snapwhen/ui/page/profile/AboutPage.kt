/*
 * Builds the About screen as a Compose page: a width-capped column holding a top bar and a
 * scrolling stack of cards, all drawn inside ScaffoldBackground. The first row shows the build's
 * version name, and tapping it asks the update center, obtained once per context, to run a check.
 * The legal and feedback rows push plain string routes onto AppNav. The FAQ row only shows a
 * Toast. The private helpers BrandCard and AboutEntry draw the header card and each tappable row,
 * and they read the same AppTheme colors and AppDimensions scale as the page.
 */
package com.jaltara.snapwhen.ui.page.profile

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.BuildConfig
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * 关于页：品牌卡 + 检查更新、法律信息、帮助入口与功能预告。
 */
@Composable
fun AboutPage() {
    val c = AppTheme.colors
    val context = LocalContext.current
    // Keyed on context, so AppUpdateCenter.get runs again only when the context changes, and
    // recompositions reuse the same object.
    val updateCenter = remember(context) { AppUpdateCenter.get(context) }
    // fillMaxSize then wrapContentWidth lets the column be narrower than the screen and centers
    // it, and widthIn then caps it at contentMaxWidth on wide displays; reordering these changes
    // centering and capping.
    ScaffoldBackground {Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .wrapContentWidth()
            .widthIn(max = AppDimensions.contentMaxWidth),
    ) {
        TopBar("关于 SnapWhen", onBack = { AppNav.pop() }, true, true)
        // Padding comes after verticalScroll, so it lies inside the scrolled content and scrolls
        // with it; spacedBy puts spacingMd between every child, the trailing Spacer included.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingLg),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        ) {
            BrandCard()
            // The label is "v" plus BuildConfig.VERSION_NAME; what the check shows or does is left
            // entirely to updateCenter.check().
            AboutEntry("🔄", "检查更新", "v${BuildConfig.VERSION_NAME}", onClick = { updateCenter.check() })
            Column(modifier = Modifier.fillMaxWidth()) {
                Text("法律信息", modifier = Modifier.padding(bottom = AppDimensions.spacingXs), color = c.textTertiary, fontSize = AppDimensions.fontSm)
                // Each AboutEntry also paints its own c.card rounded background, the same color as
                // this group, so the group reads as one card split by dividers.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(c.card, RoundedCornerShape(AppDimensions.radiusLg)),
                ) {
                    // Routes are bare strings, so renaming a destination means updating these
                    // literals by hand.
                    AboutEntry("📄", "用户协议", onClick = { AppNav.push("Terms") })
                    // One-pixel-high divider inset 52dp from the start, so it begins past the 28dp
                    // icon tile instead of under it.
                    Box(modifier = Modifier.fillMaxWidth().padding(start = 52.dp).height(1.dp).background(c.divider))
                    AboutEntry("🛡️", "隐私政策", onClick = { AppNav.push("Privacy") })
                }
            }
            Column(modifier = Modifier.fillMaxWidth()) {
                Text("帮助", modifier = Modifier.padding(bottom = AppDimensions.spacingXs), color = c.textTertiary, fontSize = AppDimensions.fontSm)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(c.card, RoundedCornerShape(AppDimensions.radiusLg)),
                ) {
                    // Does not navigate; it only shows a short Toast pointing users to the
                    // feedback entry.
                    AboutEntry(
                        "❓",
                        "常见问题",
                        onClick = {
                            Toast.makeText(context, "常见问题整理中，可先在意见反馈提问", Toast.LENGTH_SHORT).show()
                        },
                    )
                    Box(modifier = Modifier.fillMaxWidth().padding(start = 52.dp).height(1.dp).background(c.divider))
                    AboutEntry("💬", "意见反馈", onClick = { AppNav.push("FeedbackList") })
                }
            }
            // 2.0 预告卡
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(c.card, RoundedCornerShape(AppDimensions.radiusLg))
                    .padding(AppDimensions.spacingLg),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Static, non-clickable card with centered text; it has no onClick, unlike the
                // rows above.
                Text("🗺", fontSize = 24.sp)
                Text("更多功能在路上", modifier = Modifier.padding(top = AppDimensions.spacingSm), color = c.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
                Text("月亮与星空预测、连拍剧本、废片诊断 2.0 正在开发中", modifier = Modifier.padding(top = AppDimensions.spacingXs), color = c.textTertiary, fontSize = AppDimensions.fontXs, textAlign = TextAlign.Center)
            }
            // Adds room at the end of the scroll on top of the column's bottom padding and the
            // spacedBy gap before it.
            Spacer(Modifier.height(AppDimensions.spacingXl))
        }
    }
    }
}

/**
 * Header card with a linear gradient from primary to primaryDark, clipped to radiusXl by the
 * background shape; text is white at falling opacity (1, 0.9, 0.75, 0.7) so lower lines recede.
 */
@Composable
private fun BrandCard() {
    val c = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.linearGradient(listOf(c.primary, c.primaryDark)), RoundedCornerShape(AppDimensions.radiusXl))
            .padding(AppDimensions.spacingXl),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("🌅", fontSize = 40.sp)
        Text(
            "SnapWhen",
            modifier = Modifier.padding(top = AppDimensions.spacingSm),
            color = Color.White,
            fontSize = AppDimensions.font2xl,
            fontWeight = FontWeight.Bold,
        )
        Text(
            "帮你在对的时间，去对的地方，拍到对的照片。",
            modifier = Modifier.padding(top = AppDimensions.spacingSm),
            color = Color.White.copy(alpha = 0.9f),
            fontSize = AppDimensions.fontSm,
            textAlign = TextAlign.Center,
        )
        Text(
            "开发始于 2026 年 7 月",
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
            color = Color.White.copy(alpha = 0.75f),
            fontSize = AppDimensions.fontXs,
        )
        // Uses fixed 4.dp and 10.sp instead of the AppDimensions scale, making it the smallest
        // text on the page.
        Text(
            "ICP备案号：京ICP备2026045999号-3A",
            modifier = Modifier.padding(top = 4.dp),
            color = Color.White.copy(alpha = 0.7f),
            fontSize = 10.sp,
        )
    }
}

/**
 * Draws one tappable row: icon tile, label, optional value and a chevron. When value is empty, as
 * by default, no value text is drawn and the chevron follows the label's space directly.
 */
@Composable
private fun AboutEntry(
    icon: String,
    label: String,
    value: String = "",
    onClick: () -> Unit,
) {
    val c = AppTheme.colors
    // clickable sits between background and padding, so the touch area covers the whole padded
    // row, not just the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(c.card, RoundedCornerShape(AppDimensions.radiusLg))
            .clickable { onClick() }
            .padding(AppDimensions.spacingMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .background(c.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd)),
            contentAlignment = Alignment.Center,
        ) { Text(icon, fontSize = 14.sp) }
        // weight(1f) makes the label take all leftover width, which pushes the value and chevron
        // to the row's end.
        Text(label, modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd), color = c.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
        if (value.isNotEmpty()) Text(value, color = c.textTertiary, fontSize = AppDimensions.fontSm)
        Text("›", modifier = Modifier.padding(start = AppDimensions.spacingXs), color = c.textTertiary, fontSize = AppDimensions.fontLg)
    }
}
