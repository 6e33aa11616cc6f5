package com.jaltara.snapwhen.ui.page.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Password card: holds the identity-check heading, a hint line and the password input row.
@Composable
private fun PasswordCard(password: String, visible: Boolean, onValueChange: (String) -> Unit, onToggleVisible: () -> Unit) {
    val colors = AppTheme.colors
    // The top padding comes before the background, so it makes a gap outside the card. The padding
    // after the background insets the content inside the rounded card. Swapping them would move
    // the gap inside the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🛡", fontSize = 16.sp)
            Text("身份验证", fontSize = AppDimensions.fontBase, color = colors.textPrimary, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = AppDimensions.spacingXs))
        }
        Text("请输入当前账号密码以确认操作", fontSize = AppDimensions.fontSm, color = colors.textTertiary, modifier = Modifier.padding(top = 4.dp, bottom = AppDimensions.spacingSm))
        // The caller owns the password text and its visibility. This card only passes edits and
        // toggle taps back up, so the caller must update both values for the field to change.
        AuthFieldRow(Icons.Outlined.Lock, password, onValueChange, "请输入密码", KeyboardType.Password, isPassword = true, passwordVisible = visible, onTogglePassword = onToggleVisible)
    }
}
