package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
fun HomeSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    height: Dp,
    content: @Composable ColumnScope.() -> Unit
) {
    // Returning before rememberModalBottomSheetState drops the sheet state while hidden, so each
    // showing starts fresh; the caller must set visible to false in onDismiss to remove the sheet.
    if (!visible) return
    // Skipping the partial state opens the sheet fully expanded, so the fixed-height column is
    // shown whole.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val c = AppTheme.colors

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = AppDimensions.radius2xl, topEnd = AppDimensions.radius2xl),
        containerColor = c.card,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        // The height is fixed and the column does not scroll, so content taller than it is not
        // reachable.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(height),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content
        )
    }
}

@Composable
fun SheetCloseButton(onClick: () -> Unit) {
    val c = AppTheme.colors
    // The whole 28dp circle is the tap target.
    Box(
        modifier = Modifier
            .size(28.dp)
            .background(c.backgroundSecondary, CircleShape)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "✕",
            color = c.textSecondary,
            fontSize = AppDimensions.fontSm
        )
    }
}
