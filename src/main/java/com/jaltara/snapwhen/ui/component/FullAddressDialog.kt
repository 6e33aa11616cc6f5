package com.jaltara.snapwhen.ui.component

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 完整地址弹窗：列表中被截断的地址在此完整显示。 */
@Composable
fun FullAddressDialog(address: String, onDismiss: () -> Unit) {
    val colors = AppTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("知道了", color = colors.primary) }
        },
        title = { Text("完整地址", fontSize = AppDimensions.fontLg, fontWeight = FontWeight.SemiBold) },
        text = { Text(address, color = colors.textPrimary, fontSize = AppDimensions.fontBase) },
        containerColor = colors.card,
    )
}
