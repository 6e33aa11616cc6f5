package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.CameraParam
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Lays out the suggested camera parameters in rows of two cells.
@Composable
private fun CameraParamsSection(params: List<CameraParam>) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(14.dp)
    ) {
        SectionTitle("📷", "相机参数建议", aiGenerated = true)
        // chunked(2) gives rows of at most two, so 5 params become rows of 2, 2 and 1. An empty
        // list draws only the title.
        params.chunked(2).forEach { rowParams ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = AppDimensions.spacingSm),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top
            ) {
                // Every cell gets weight 1f, so with the spacer filling a short row, a lone last
                // param takes half the width, not all of it.
                rowParams.forEach { param ->
                    CameraParamCell(param, Modifier.weight(1f))
                }
                // Fill an incomplete row so the cells keep equal widths
                repeat(2 - rowParams.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * Draws one parameter as a label over its value. Callers pass the width, here a weight, through
 * modifier.
 */
@Composable
private fun CameraParamCell(param: CameraParam, modifier: Modifier = Modifier) {
    val colors = AppTheme.colors
    // The caller's modifier comes before background, so the weighted width sets the size of the
    // tinted box.
    Column(
        modifier = modifier
            .background(colors.surface, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(AppDimensions.spacingSm)
    ) {
        // The label has no ellipsis, so a long label is cut off at one line.
        Text(param.label, fontSize = AppDimensions.fontXxs, color = colors.textMute, maxLines = 1)
        Spacer(Modifier.size(3.dp))
        Text(
            param.value,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.SemiBold,
            color = colors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** 段标题 */
@Composable
private fun SectionTitle(
    icon: String,
    title: String,
    aiGenerated: Boolean = false,
    marginBottom: Dp = AppDimensions.spacingSm
) {
    val colors = AppTheme.colors
    Row(modifier = Modifier.padding(bottom = marginBottom), verticalAlignment = Alignment.CenterVertically) {
        Text(icon, fontSize = 16.sp)
        Text(
            title,
            fontSize = AppDimensions.fontMd,
            fontWeight = FontWeight.SemiBold,
            color = colors.textPrimary,
            modifier = Modifier.padding(start = 6.dp)
        )
        // The 10dp gap and badge appear only for AI-generated sections, so other titles have no
        // trailing space.
        if (aiGenerated) {
            Spacer(Modifier.width(10.dp))
            Box(
                modifier = Modifier
                    .background(colors.accent, RoundedCornerShape(4.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            ) {
                Text("AI 生成", color = Color.White, fontSize = 9.sp)
            }
        }
    }
}
