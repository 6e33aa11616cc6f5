package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.component.PredictModeToggle
import com.jaltara.snapwhen.ui.component.ShiftNoticeBar
import java.util.Date

private fun isFactorsExpanded(factorsExpanded: MutableState<Boolean>): Boolean = factorsExpanded.value
private fun setFactorsExpanded(factorsExpanded: MutableState<Boolean>, value: Boolean) { factorsExpanded.value = value }

// Top band of the low score result view: the shift notice (if any), the prediction mode toggle
// and the location header.
@Composable
private fun TopBand(
    addressCity: String, addressDistrict: String, addressPlace: String, address: String,
    selectedDateObj: Date, shiftNotice: String, mode: String,
    accentColor: Color, dateBadgeTextColor: Color, dateBadgeBg: Color,
    score: Int,
    onModeChange: (String) -> Unit,
    onOpenLocationDateSheet: () -> Unit,
    onShare: () -> Unit,
    onReset: () -> Unit,
) {
    // An empty notice omits the bar entirely rather than showing it blank.
    if (shiftNotice.isNotEmpty()) {
        ShiftNoticeBar(shiftNotice, accentColor = accentColor, icon = "⏪")
    }

    // Emitted between the notice and the header, so the parent stacks them in this order.
    PredictModeToggle(mode, Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp), "page", true, onModeChange)

    // hasPrediction is true only for a score above zero, so a zero or negative score shows the
    // header as having no prediction.
    LocationHeaderBar(
        city = addressCity, district = addressDistrict, place = addressPlace,
        address = address, selectedDate = selectedDateObj,
        dateBadgeTextColor = dateBadgeTextColor, dateBadgeBg = dateBadgeBg,
        hasPrediction = score > 0,
        onOpenDateSheet = onOpenLocationDateSheet,
        onShare = onShare, onReset = onReset,
    )
}
