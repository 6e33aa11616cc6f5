/*
 * Draws one row of tappable moon-phase cells from MOON_PHASES and highlights the cell whose index
 * equals currentPhaseIndex. The component stores no selection of its own: a tap only reports the
 * index through onSelectPhase, so the highlight moves only when the caller passes that index back
 * in. Each cell's scale, opacity, shadow, background and label style all follow the same index
 * comparison.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.MOON_PHASES
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * 달 위상 목록을 한 줄의 균등 분할(weight(1f)) 셀로 보여 주고, 현재 위상 셀은 확대·그림자·배경으로
 * 강조한다. 셀을 누르면 그 셀의 인덱스로 [onSelectPhase]를 호출한다.
 */
@Composable
fun MoonPhaseStrip(
    modifier: Modifier = Modifier,
    currentPhaseIndex: Int = -1,
    onSelectPhase: (Int) -> Unit = {},
) {
    // The moon colors style only the active cell; the general palette supplies the dimmed label
    // color for every other cell.
    val moon = AppTheme.moonColors
    val palette = AppTheme.colors

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Any currentPhaseIndex outside the list's index range, including the default -1, matches
        // no cell, so every cell is drawn inactive.
        MOON_PHASES.forEachIndexed { i, phase ->
            val active = i == currentPhaseIndex
            // The scale animates over 250 ms, from 1 to 1.15 when a cell becomes active and back
            // when it loses the highlight, so the visual size of the 34 dp circle reaches about
            // 39.1 dp.
            val scale by animateFloatAsState(
                targetValue = if (active) 1.15f else 1f,
                animationSpec = tween(durationMillis = 250),
                label = "moonPhaseScale",
            )
            // weight(1f) splits the row width equally among all phases, and clickable on the whole
            // column lets the label area trigger the tap as well.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onSelectPhase(i) },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // scale enlarges only the drawing, not the laid-out size, so the growing circle
                // never pushes its neighbours. The shadow is added only while the cell is active.
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .scale(scale)
                        .alpha(if (active) 1f else 0.55f)
                        .then(
                            if (active) Modifier.shadow(
                                elevation = 12.dp,
                                shape = CircleShape,
                                ambientColor = ComponentShadows.moonIndigo,
                                spotColor = ComponentShadows.moonIndigo,
                            ) else Modifier,
                        )
                        .background(
                            color = if (active) moon.primaryLighter else Color.Transparent,
                            shape = CircleShape,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = phase.emoji, fontSize = 17.sp)
                }
                // The label has a fixed width of 40 dp and a single line, so longer names are cut
                // off instead of wrapping.
                Text(
                    text = phase.name,
                    modifier = Modifier
                        .padding(top = 5.dp)
                        .width(40.dp),
                    color = if (active) moon.textMoon else palette.textTertiary,
                    fontSize = 9.sp,
                    fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                )
            }
        }
    }
}

@Preview(showBackground = true, name = "MoonPhaseStrip")
@Composable
private fun MoonPhaseStripPreview() {
    SnapwhenTheme {
        Box {
            // Index 3 highlights the fourth entry of MOON_PHASES.
            MoonPhaseStrip(currentPhaseIndex = 3, onSelectPhase = {})
        }
    }
}
