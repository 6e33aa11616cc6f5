package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.CameraParam
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun CameraParamCell(param: CameraParam, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(AppTheme.colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(10.dp)
    ) {
        Text(param.label, color = AppTheme.colors.textTertiary, fontSize = 10.sp)
        Text(param.value, color = AppTheme.colors.textPrimary, fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 2.dp))
        // Cells without a desc are one line shorter, so cells in a row may differ in height.
        if (param.desc.isNotEmpty()) {
            Text(param.desc, color = AppTheme.colors.textTertiary, fontSize = 10.sp, modifier = Modifier.padding(top = 2.dp))
        }
    }
}

@Composable
private fun MentorSection(message: String?) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(AppTheme.colors.primaryLighter, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(14.dp)
    ) {
        SectionTitle("💜", "导师寄语", aiGenerated = true, marginBottom = 8.dp)
        Text(
            message ?: "",
            color = AppTheme.colors.textPrimary,
            fontSize = 13.sp,
            lineHeight = 22.sp
        )
        Text(
            "— 追光导师",
            color = AppTheme.colors.textOrange,
            fontSize = AppDimensions.fontSm,
            textAlign = TextAlign.End,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
        )
    }
}
