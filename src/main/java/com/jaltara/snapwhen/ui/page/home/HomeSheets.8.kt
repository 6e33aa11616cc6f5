package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.domain.util.datePickerEnd
import com.jaltara.snapwhen.domain.util.formatDate
import com.jaltara.snapwhen.domain.util.isPastDate
import com.jaltara.snapwhen.ui.component.WheelDatePicker
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Sheet for editing the address and date, with cancel and confirm buttons.
@Composable
fun LocationDateSheet(state: HomeState) {
    val colors = AppTheme.colors
    HomeSheet(
        visible = state.showLocationDateSheet,
        onDismiss = remember(state) { { state.closeSheet("locationDate") } },
        height = 560.dp,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(start = AppDimensions.spacingLg, end = AppDimensions.spacingLg, bottom = AppDimensions.spacingLg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingLg, bottom = AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(
                    text = "修改地址与日期",
                    modifier = Modifier.weight(1f),
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontLg,
                    fontWeight = FontWeight.Bold,
                )
                SheetCloseButton(onClick = remember(state) { { state.closeSheet("locationDate") } })
            }
            // Shows the current address only once one exists and is not the in-progress locating
            // placeholder.
            if (state.address.isNotEmpty() && state.address != "定位中...") {
                Row(modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingSm), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                    Text(
                        text = "当前",
                        modifier = Modifier.padding(end = AppDimensions.spacingXs),
                        color = colors.textTertiary,
                        fontSize = AppDimensions.fontXs,
                    )
                    Text(
                        text = state.address,
                        modifier = Modifier.weight(1f),
                        color = colors.textPrimary,
                        fontSize = AppDimensions.fontSm,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Text(
                text = "可直接输入地点名称（如「红旗渠纪念馆」「故宫」），多结果时将提示选择",
                modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingMd),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
            )
            // Typing edits tempManualAddress, not state.address, so the current address stays
            // unchanged until confirm succeeds.
            HomeTextField(value = state.tempManualAddress, onValueChange = remember(state) { { state.tempManualAddress = it } }, placeholder = "请输入地址", height = 44.dp)
            if (state.locationDateError.isNotEmpty()) { Text(text = state.locationDateError, modifier = Modifier.padding(top = AppDimensions.spacingSm), color = colors.danger, fontSize = AppDimensions.fontXs) }
            // Changes go only to tempDateObj; they take effect when confirm passes validation.
            WheelDatePicker(selectedDate = state.tempDateObj, minDate = state.datePickerStart(), maxDate = datePickerEnd, onDateChange = remember(state) { { state.tempDateObj = it } }, modifier = Modifier.fillMaxWidth())
            Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingLg).padding(horizontal = AppDimensions.spacingSm), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // Only hides the sheet; tempManualAddress, tempDateObj and locationDateError keep
                // their values.
                HomeOutlineButton(text = "取消", modifier = Modifier.fillMaxWidth(0.45f), onClick = remember(state) { { state.showLocationDateSheet = false } })
                // Disabled while a geocode lookup is running, so confirm cannot start a second
                // validation.
                HomePrimaryButton(text = "确认", modifier = Modifier.fillMaxWidth(0.45f), enabled = !state.isGeocodeLoading, onClick = remember(state) { {
                    // Checks run in order: an empty trimmed address is reported before a past
                    // date, so only one message shows at a time.
                    val inputAddr = state.tempManualAddress.trim()
                    when {
                        inputAddr.isEmpty() -> state.locationDateError = "请输入地址后再确认"
                        isPastDate(state.tempDateObj) -> state.locationDateError = "不能选择过去的日期，请选择今天或之后的日期"
                        else -> {
                            // Clears any earlier message before validation, so a stale error does
                            // not linger while validateAndProceed runs; onError may set a new one.
                            state.locationDateError = ""
                            // Persists the trimmed address and the formatted date; the sheet
                            // closes only on success.
                            state.validateAndProceed(inputAddr, formatDate(state.tempDateObj), state.tempDateObj, persist = true, onError = { state.locationDateError = it }, onSuccess = { state.showLocationDateSheet = false; state.locationDateError = "" })
                        }
                    }
                } })
            }
        }
    }
}
