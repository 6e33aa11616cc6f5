/*
 * Draws a clickable text label that starts address resolution through resolveAddress. It passes in
 * the address text, the busy flag and the latitude and longitude states, so any results land in
 * state the caller owns. While isResolving is true, the label shows progress text in the tertiary
 * color and ignores taps.
 */
package com.jaltara.snapwhen.ui.page.favorite

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.SnapwhenColors
import kotlinx.coroutines.CoroutineScope

internal class ResolveButton(
    private val colors: SnapwhenColors,
    private val context: Context,
    private val scope: CoroutineScope,
    private val isResolving: MutableState<Boolean>,
    private val address: MutableState<String>,
    private val lat: MutableState<Double>,
    private val lng: MutableState<Double>
) {
    @Composable
    operator fun invoke() {
        Text(
            text = if (isResolving.value) "解析中..." else "解析",
            color = if (isResolving.value) colors.textTertiary else colors.textOrange,
            fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Medium,
            modifier = Modifier.clickable(enabled = !isResolving.value, onClick = remember(context, scope) {
                { resolveAddress(context, scope, address, isResolving, lat, lng) }
            })
        )
    }
}
