/*
 * Draws a moon phase as stacked layers inside one circular clip: a dark disc, a gold half disc on
 * the waxing or waning side, a centered pill-shaped terminator, and three faded dark spots. The
 * terminator grows wider as illumination moves away from 0.5. Below 0.5 it is dark, carving the
 * lit half into a crescent. At 0.5 and above it is gold, spilling light into the dark half to form
 * a gibbous shape. terminatorWidthOf supplies that width, MariaSpot turns the shared stop lists
 * into radial gradients, and a preview row shows six phases.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.MoonColors
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import kotlin.math.abs

/**
 * 月相圓盤。
 *
 * 結構：外殼陰影光暈 + 圓形 clip → 深色底 → 亮半邊 → 終端帶漸層
 * （新月側時為深色、即「整顆是陰影」）→ maria 斑（月海）。
 *
 * illumination: 0 = 新月, 1 = 滿月, 0.5 = 下/上弦
 * waxing: 上弦（亮區在右）true / 下弦（亮區在左）false
 */
@Composable
fun MoonPhaseDisc(
    modifier: Modifier = Modifier,
    discSize: Dp = 96.dp,
    illumination: Float = 0.5f,
    waxing: Boolean = true,
) {
    // Stops are (color, position) pairs; the terminator reuses them on the full side so both gold
    // areas match.
    val pieStops = listOf(
        MoonColors.moonGoldStart to 0f,
        MoonColors.moonGoldMid to 0.55f,
        MoonColors.moonGoldEnd to 1f,
    )
    // 終端帶寬度 = discSize * |1 - 2*illumination|（弦月 0 / 新月、滿月滿寬）
    val termWidth = terminatorWidthOf(discSize, illumination)
    // Exactly 0.5 counts as the full side, but the width there is zero, so no terminator is drawn.
    val isNew = illumination < 0.5f

    // The shadow comes before the clip so the glow falls outside the circle; children stack in
    // declaration order, with later ones on top.
    Box(
        modifier = modifier
            .size(discSize)
            // 30dp 金黃光暈陰影
            .shadow(
                elevation = 30.dp,
                shape = CircleShape,
                ambientColor = Color.Transparent,
                spotColor = ComponentShadows.moonGlow,
            )
            .clip(CircleShape),
        contentAlignment = Alignment.TopStart,
    ) {
        // 底：深色圓盤
        Box(modifier = Modifier.size(discSize).background(MoonColors.discDark, CircleShape))

        // 亮半邊：上弦(waxing)亮在右、下弦(¬waxing)亮在左
        val litOffsetX = if (waxing) discSize / 2 else 0.dp
        // Only the outer corners are rounded, by half the disc size, which turns the half-width
        // box into a half circle on the lit side.
        val litShape: Shape =
            if (waxing) RoundedCornerShape(topStart = 0.dp, topEnd = discSize / 2, bottomEnd = discSize / 2, bottomStart = 0.dp)
            else RoundedCornerShape(topStart = discSize / 2, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = discSize / 2)

        Box(
            modifier = Modifier
                .offset(litOffsetX, 0.dp)
                .size(discSize / 2, discSize)
                .angledGradientBackground(angleDeg = 135f, stops = pieStops, shape = litShape),
        )

        // 終端帶（terminator）— 弦月 0 寬 ~ 新月、滿月滿寬（新月側漸層為深色 = 整顆陰影）
        if (termWidth > 0.dp) {
            // Example at 96dp and illumination 0.1: the width is 76.8dp and the offset is 9.6dp,
            // so the dark pill spans 9.6 to 86.4dp and leaves a thin gold crescent at the right
            // edge of the waxing half.
            val termStops = if (isNew) {
                // 新月側：整條深色
                listOf(
                    MoonColors.discDark to 0f,
                    MoonColors.discDark to 1f,
                )
            } else {
                // 滿月側：沿用亮半邊的金黃 stops
                pieStops
            }
            val termShape = CircleShape
            // Centered horizontally; with illumination outside 0 to 1 the width exceeds the disc
            // and the offset turns negative, and the outer clip trims it.
            Box(
                modifier = Modifier
                    .offset((discSize - termWidth) / 2, 0.dp)
                    .size(termWidth, discSize)
                    .angledGradientBackground(angleDeg = 135f, stops = termStops, shape = termShape),
            )
        }

        // Maria（月海）— 暗斑：大、中、小三塊
        MariaSpot(
            offsetX = discSize * 0.28f, offsetY = discSize * 0.20f,
            width = discSize * 0.22f, height = discSize * 0.17f,
            radius = discSize * 0.11f,
            stops = mariaLarge,
        )
        // Spot offsets are top-left positions given as fractions of the disc, since the outer box
        // aligns children to TopStart.
        MariaSpot(
            offsetX = discSize * 0.60f, offsetY = discSize * 0.58f,
            width = discSize * 0.17f, height = discSize * 0.15f,
            radius = discSize * 0.085f,
            stops = mariaMid,
        )
        MariaSpot(
            offsetX = discSize * 0.36f, offsetY = discSize * 0.70f,
            width = discSize * 0.12f, height = discSize * 0.10f,
            radius = discSize * 0.06f,
            stops = mariaSmall,
        )
    }
}

// 月海暗斑漸層（由半透明褐色漸隱至全透明）
private val mariaLarge = listOf(
    Color(0x4DB48C3C) to 0f,
    Color(0x24A07828) to 0.60f,
    Color(0x00A07828) to 1f,
)
private val mariaMid = listOf(
    Color(0x42B48C3C) to 0f,
    Color(0x1FA07828) to 0.60f,
    Color(0x00A07828) to 1f,
)
private val mariaSmall = listOf(
    Color(0x38B48C3C) to 0f,
    Color(0x1AA07828) to 0.60f,
    Color(0x00A07828) to 1f,
)

@Composable
private fun MariaSpot(
    offsetX: Dp, offsetY: Dp, width: Dp, height: Dp, radius: Dp,
    stops: List<Pair<Color, Float>>,
) {
    // The gradient center defaults to the middle of the spot; the radius is converted from dp to
    // pixels with the current density, and each pair is swapped because radialGradient takes the
    // position first.
    val mod = Modifier.offset(offsetX, offsetY).size(width, height)
    // 徑向漸層：stops 轉為 (位置, 顏色) 傳入
    val brush = Brush.radialGradient(*stops.map { it.second to it.first }.toTypedArray(), radius = with(LocalDensity.current) { radius.toPx() })
    Box(modifier = mod.background(brush, CircleShape))
}

/**
 * Example: illumination 0.1 and 0.9 both give a factor of 0.8, so only isNew decides whether the
 * terminator darkens or brightens.
 */
private fun terminatorWidthOf(discSize: Dp, illumination: Float): Dp {
    // 0/1 = 新月/滿月 → 滿寬；0.5 = 弦月 → 0
    val factor = abs(1f - 2f * illumination)
    // Example on a 48dp disc: 0.5 gives 0, and 0.99 gives 0.48dp, which falls under the cutoff and
    // yields no terminator.
    val w = discSize * factor
    // < 0.5dp 視作 0
    return if (w.value < 0.5f) 0.dp else w
}

/**
 * The six discs cover the crescent and gibbous branches, both quarter sides and both extremes; at
 * 1 the gold terminator fills the whole disc, and at 0 the dark one hides the lit half.
 */
@Preview(showBackground = true, name = "MoonPhaseDisc")
@Composable
private fun MoonPhaseDiscPreview() = SnapwhenTheme {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        MoonPhaseDisc(discSize = 48.dp, illumination = 0.1f, waxing = true)   // 眉月
        MoonPhaseDisc(discSize = 48.dp, illumination = 0.5f, waxing = true)   // 上弦（右亮）
        MoonPhaseDisc(discSize = 48.dp, illumination = 0.5f, waxing = false)  // 下弦（左亮）
        MoonPhaseDisc(discSize = 48.dp, illumination = 0.9f, waxing = false)  // 凸月（左亮）
        MoonPhaseDisc(discSize = 48.dp, illumination = 1f, waxing = true)     // 滿月
        MoonPhaseDisc(discSize = 48.dp, illumination = 0f, waxing = true)     // 新月
    }
}
