package com.jaltara.snapwhen.ui.page.complaint

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.model.ComplaintItem
import com.jaltara.snapwhen.data.model.getComplaintStatusColor
import com.jaltara.snapwhen.data.model.getComplaintStatusLabel
import com.jaltara.snapwhen.data.model.getReasonTypeLabel
import com.jaltara.snapwhen.domain.util.isoToDateTimeText
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import java.util.Locale

// The complaint detail page.
@Composable
fun ComplaintDetailPage(
) {
    var previewUrl by remember { mutableStateOf<String?>(null) }

}

// The appeal hint applies only to resolved complaints whose disposal touches the account or a ban.
private fun shouldShowAppealHint(detail: ComplaintItem): Boolean {
    // The status must equal "resolved" exactly, in lower case; any other value hides the hint.
    if (detail.status != "resolved") return false
    // A null or empty disposal never shows the hint.
    val disposal = detail.disposal ?: return false
    if (disposal.isEmpty()) return false
    // Uppercasing with Locale.ROOT keeps the keyword match the same whatever the device locale is.
    val upper = disposal.uppercase(Locale.ROOT)
    // This is a substring test, so a disposal such as "account_ban" or "ban" in any casing
    // qualifies.
    return upper.contains("ACCOUNT") || upper.contains("BAN")
}

@Composable
private fun StatusBanner(detail: ComplaintItem) {
    val colors = AppTheme.colors
    val isDark = SnapwhenAppState.darkModeEnabled
    val statusLabel = getComplaintStatusLabel(detail.status)
    // The status colour depends on dark mode, so it is read from the app state here.
    val statusColor = getComplaintStatusColor(detail.status, isDark)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.cardPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .background(colors.dangerBg, RoundedCornerShape(AppDimensions.radiusLg)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "\u2691",
                color = colors.danger,
                fontSize = AppDimensions.fontLg,
            )
        }
        // weight(1f) gives the text column all the width left over, which pushes the status pill
        // to the row's end.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingMd),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = getReasonTypeLabel(detail.reasonType),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
            Text(
                text = isoToDateTimeText(detail.createdAt),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontSm,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
        Text(
            text = statusLabel,
            color = statusColor,
            fontSize = AppDimensions.fontXs,
            fontWeight = FontWeight.Medium,
            modifier = Modifier
                .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusFull))
                .padding(horizontal = AppDimensions.spacingSm, vertical = 2.dp),
        )
    }
}
