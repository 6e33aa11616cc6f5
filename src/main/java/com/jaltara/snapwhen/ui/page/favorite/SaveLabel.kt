/*
 * Draws the save action as a clickable text label that forwards the form's states to
 * saveFavoriteLocation, along with the edit flag and the location id. The isSaving flag controls
 * the label text and color, and it disables the click while true, so repeated taps during a save
 * are ignored. The field states are shared with the input components, so a save sees whatever they
 * last wrote.
 */
package com.jaltara.snapwhen.ui.page.favorite

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.SnapwhenColors
import kotlinx.coroutines.CoroutineScope

internal class SaveLabel(
    private val colors: SnapwhenColors,
    private val context: Context,
    private val scope: CoroutineScope,
    private val isEdit: Boolean,
    private val locationId: String,
    private val isSaving: MutableState<Boolean>,
    private val alias: MutableState<String>,
    private val address: MutableState<String>,
    private val lat: MutableState<Double>,
    private val lng: MutableState<Double>,
    private val setAsDefault: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Text(
            text = if (isSaving.value) "保存中..." else "保存",
            color = if (isSaving.value) colors.textTertiary else colors.textOrange,
            fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium,
            modifier = Modifier.clickable(enabled = !isSaving.value, onClick = remember(context, scope, isEdit, locationId) {
                {
                    saveFavoriteLocation(
                        context, scope, isSaving, alias, address, lat, lng,
                        isEdit, locationId, setAsDefault
                    )
                }
            }).padding(horizontal = AppDimensions.spacingSm, vertical = AppDimensions.spacingSm)
        )
    }
}
