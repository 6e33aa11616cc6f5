package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Runs the bottom bar's action for the current state on the archive scope.
private fun CoroutineScope.launchBottomBarAction(state: PredictionDetailState) {
    launch {
        // Copied to a local once so the null check in the when smart-casts it for the calls below.
        val prediction = state.prediction
        when (prediction?.status) {
            VerificationStatus.PENDING -> updateVerification(prediction.id, null)
            VerificationStatus.CORRECT -> generateCaptureFile(prediction)
            // INCORRECT and a missing prediction both do nothing.
            VerificationStatus.INCORRECT, null -> Unit
        }
    }
}

@Composable
private fun DetailActionButton(
    text: String,
    filled: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: String = "",
    onClick: () -> Unit
) {
    val colors = AppTheme.colors
    val background = when {
        filled && enabled -> colors.primary
        // A disabled filled button keeps its fill but switches to the tertiary colour.
        filled -> colors.textTertiary
        else -> colors.card
    }
    val contentColor = when {
        filled -> colors.textInverse
        enabled -> colors.textOrange
        else -> colors.textTertiary
    }
    val borderColor = when {
        // Filled buttons draw a 0.dp border in their own background colour, so only outlined
        // buttons show an edge.
        filled -> background
        enabled -> colors.primary
        else -> colors.border
    }

    Box(
        modifier = modifier
            .height(44.dp)
            .background(
                background,
                RoundedCornerShape(AppDimensions.radiusFull)
            )
            .border(
                if (filled) 0.dp else 1.dp,
                borderColor,
                RoundedCornerShape(AppDimensions.radiusFull)
            )
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // An empty icon skips both the icon text and its 6.dp spacer, so the label centres
            // alone.
            if (icon.isNotEmpty()) {
                Text(
                    text = icon,
                    color = contentColor,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.width(6.dp))
            }
            // Kept to one ellipsized line so long labels cannot outgrow the fixed 44.dp height.
            Text(
                text = text,
                color = contentColor,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
