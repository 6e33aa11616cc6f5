/*
 * Builds the add-or-edit form for one favorite location, in edit mode when locationId is
 * non-empty. It fetches the stored record once and then applies any point waiting in
 * SnapwhenAppState.pickedLocation, so a point chosen on the map overrides the stored coordinates.
 * The address can be geocoded through SunsetRepository.geocode, or the user can open the
 * LocationPicker route. Both paths write into the same saveable alias, address, lat and lng state.
 * Saving validates that state and then calls UserRepository create or update. Deleting goes
 * through a confirmation dialog.
 */
package com.jaltara.snapwhen.ui.page.favorite

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.model.SaveFavoriteLocationRequest
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the form state here and delegates the network work to launchSave and launchResolveAddress
 * through setter lambdas. Each busy flag is turned on before its coroutine starts and turned off
 * in that coroutine's finally block.
 */
@Composable
fun FavoriteLocationEditPage(locationId: String) {
    val colors = AppTheme.colors
    val context = LocalContext.current
    // Coroutines started from this scope are cancelled when the page leaves composition, which is
    // why launchSave rethrows CancellationException.
    val scope = rememberCoroutineScope()

    // The same string id is matched against each loaded id with toString and converted with toLong
    // for update and delete, so it must hold a numeric id in edit mode.
    val isEdit = locationId.isNotEmpty()
    // Typed fields are saved with the back stack entry, so they outlive a trip to the map picker.
    var alias by rememberSaveable { mutableStateOf("") }
    var address by rememberSaveable { mutableStateOf("") }
    var lat by rememberSaveable { mutableStateOf(0.0) }
    var lng by rememberSaveable { mutableStateOf(0.0) }
    var setAsDefault by rememberSaveable { mutableStateOf(false) }
    // Kept saveable so that a re-run of the effect below does not fetch again and overwrite what
    // the user typed or picked.
    var storedLoaded by rememberSaveable { mutableStateOf(false) }
    // Starts true only in edit mode, so add mode shows the form at once. Because this is not
    // saveable, a recreated page shows the spinner until the effect clears it.
    var isLoading by remember { mutableStateOf(isEdit) }
    var isSaving by remember { mutableStateOf(false) }
    // While true, the resolve link becomes a spinner, so a second geocode cannot start from the
    // UI.
    var isResolving by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }

    // 加载已有数据
    LaunchedEffect(Unit) {
        // The stored record is fetched only on the first pass in edit mode.
        if (isEdit && !storedLoaded) {
            // Fetches the whole list and picks the entry whose id matches, because no single-item
            // lookup is used here. If the call fails or no id matches, every field keeps its
            // default.
            runCatching { UserRepository.listAllFavoriteLocations() }
                .onSuccess { list ->
                    list.firstOrNull { it.id.toString() == locationId }?.let { loc ->
                        alias = loc.alias
                        address = loc.address
                        lat = loc.latitude
                        lng = loc.longitude
                        setAsDefault = loc.isDefault
                    }
                }
            // Set even after a failed fetch, so the load is never retried on this back stack
            // entry.
            storedLoaded = true
        }
        // The picked location is consumed after the stored values have been applied, so for
        // example a picked point replaces the stored latitude and longitude.
        isLoading = false
        // 接收地图选点结果
        consumePickedLocation(
            onLat = { lat = it },
            onLng = { lng = it },
            onAddress = { address = it }
        )
    }

    ScaffoldBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth)
        ) {
            // The title depends on the mode, and the back action simply pops without saving.
            TopBar(
                if (isEdit) "编辑常用地点" else "添加常用地点",
                { AppNav.pop() },
                true,
                true
            ) {
                // While a save is running, the save text is swapped for a spinner, which removes
                // the click target.
                if (isSaving) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = colors.primary,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(
                        text = "保存",
                        modifier = Modifier.clickable {
                            // Passes a snapshot of the current values. Later edits made during the
                            // save do not affect the request already sent.
                            scope.launchSave(
                                context, isSaving, alias, address, lat, lng, setAsDefault, isEdit, locationId
                            ) { isSaving = it }
                        },
                        color = colors.textOrange,
                        fontSize = AppDimensions.fontBase,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // Until the stored record is handled, the spinner replaces the whole form, so the
            // fields cannot be edited against data that is still empty.
            if (isLoading) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        color = colors.primary,
                        strokeWidth = 3.dp
                    )
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(AppDimensions.spacingLg),
                    verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)
                ) {
                    // 别名
                    EditCard(label = "地点别名", hint = "例如「西山观景台」") {
                        // Holds one line only. The address field below has no singleLine flag and
                        // can wrap.
                        BasicTextField(
                            value = alias,
                            onValueChange = { alias = it },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(color = colors.textPrimary, fontSize = AppDimensions.fontBase),
                            singleLine = true
                        )
                    }

                    // 地址
                    EditCard(
                        label = "地址",
                        hint = "输入后点右侧「解析」获取坐标，或直接地图选点",
                        action = {
                            if (isResolving) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(16.dp),
                                    color = colors.primary,
                                    strokeWidth = 2.dp
                                )
                            } else {
                                Text(
                                    text = "解析",
                                    modifier = Modifier.clickable {
                                        // Geocodes the text as it is now, and may replace the
                                        // address text with the candidate's formatted address.
                                        scope.launchResolveAddress(
                                            context = context,
                                            address = address,
                                            onResolvingChange = { isResolving = it },
                                            onAddressChange = { address = it },
                                            onLatChange = { lat = it },
                                            onLngChange = { lng = it }
                                        )
                                    },
                                    color = colors.textOrange,
                                    fontSize = AppDimensions.fontSm,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    ) {
                        BasicTextField(
                            value = address,
                            onValueChange = { address = it },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(color = colors.textPrimary, fontSize = AppDimensions.fontBase)
                        )
                    }

                    // 坐标 + 地图选点
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                            .padding(AppDimensions.spacingMd)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = "坐标（GCJ-02）",
                                    color = colors.textSecondary,
                                    fontSize = AppDimensions.fontSm
                                )
                                // Text shows "not set" only when both lat and lng are 0.0. The
                                // color check looks at lat alone.
                                Text(
                                    text = if (lat == 0.0 && lng == 0.0) {
                                        "尚未设置，请解析地址或地图选点"
                                    } else {
                                        "%.5f, %.5f".format(lat, lng)
                                    },
                                    modifier = Modifier.padding(top = 4.dp),
                                    color = if (lat == 0.0) colors.textTertiary else colors.textPrimary,
                                    fontSize = AppDimensions.fontXs
                                )
                            }
                            Box(
                                modifier = Modifier
                                    .height(34.dp)
                                    .background(colors.primaryLighter, RoundedCornerShape(AppDimensions.radiusMd))
                                    .clickable {
                                        // Opens the picker at the current coordinates, passed as
                                        // strings, for example "0.0" when nothing is set. This
                                        // page reads a picked point only from
                                        // SnapwhenAppState.pickedLocation.
                                        AppNav.push(
                                            "LocationPicker",
                                            mapOf("lat" to lat.toString(), "lng" to lng.toString())
                                        )
                                    }
                                    .padding(horizontal = AppDimensions.spacingMd),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = "🗺 地图选点",
                                    color = colors.textOrange,
                                    fontSize = AppDimensions.fontSm,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }

                    // 设为默认开关
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                            .clickable { setAsDefault = !setAsDefault }
                            .padding(AppDimensions.spacingMd),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "设为默认预测地点",
                                color = colors.textPrimary,
                                fontSize = AppDimensions.fontBase,
                                fontWeight = FontWeight.Medium
                            )
                            Text(
                                text = "首页打开时优先使用该地点",
                                modifier = Modifier.padding(top = 2.dp),
                                color = colors.textTertiary,
                                fontSize = AppDimensions.fontXs
                            )
                        }
                        // Both the row click and the switch flip the same flag, so tapping
                        // anywhere on the row toggles it.
                        Switch(
                            checked = setAsDefault,
                            onCheckedChange = { setAsDefault = it }
                        )
                    }

                    // 删除按钮
                    if (isEdit) {
                        // Shown only in edit mode, because add mode has no id to delete. A tap
                        // here only opens the dialog.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                                .clickable { showDeleteDialog = true }
                                .padding(vertical = AppDimensions.spacingMd),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "删除该常用地点",
                                color = colors.danger,
                                fontSize = AppDimensions.fontBase,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }

                    // Adds extra bottom space inside the scroll area after the last card.
                    Spacer(Modifier.height(AppDimensions.spacingXl))
                }
            }
        }
    }

    // 删除确认对话框
    if (showDeleteDialog) {
        // Drawn outside the scaffold column, so it appears over both the form and the loading
        // state.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    scope.launch {
                        // A non-numeric id makes toLong throw inside runCatching, which ends in
                        // the failure toast.
                        runCatching { UserRepository.deleteFavoriteLocation(locationId.toLong()) }
                            .onSuccess {
                                Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show()
                                // Leaves the page only after the delete succeeds. On failure the
                                // user stays on the form.
                                AppNav.pop()
                            }
                            .onFailure { Toast.makeText(context, it.message ?: "删除失败", Toast.LENGTH_SHORT).show() }
                    }
                }) { Text(text = "删除", color = colors.danger) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) {
                    Text(text = "取消", color = colors.textSecondary)
                }
            },
            title = { Text(text = "删除常用地点") },
            text = { Text(text = "确定要删除该常用地点吗？") }
        )
    }
}

/** 消费 SnapwhenAppState.pickedLocation，回填到表单 */
private fun consumePickedLocation(
    onLat: (Double) -> Unit,
    onLng: (Double) -> Unit,
    onAddress: (String) -> Unit
) {
    // Returns with no change when nothing has been picked.
    val picked = SnapwhenAppState.pickedLocation ?: return
    // Clears the shared slot before applying it, so the same point is not applied again on a later
    // run.
    SnapwhenAppState.pickedLocation = null
    onLat(picked.lat)
    onLng(picked.lng)
    // An empty picked address keeps whatever address the user typed.
    if (picked.address.isNotEmpty()) onAddress(picked.address)
}

/** 解析地址 → 填充经纬度（由 Composable 内部 scope 调用） */
private fun CoroutineScope.launchResolveAddress(
    context: Context,
    address: String,
    onResolvingChange: (Boolean) -> Unit,
    onAddressChange: (String) -> Unit,
    onLatChange: (Double) -> Unit,
    onLngChange: (Double) -> Unit
) {
    // Rejects blank input before any busy flag is set, so no spinner appears.
    if (address.isBlank()) {
        Toast.makeText(context, "请先输入地址", Toast.LENGTH_SHORT).show()
        return
    }
    // Set outside the coroutine, so the spinner shows from the same click.
    onResolvingChange(true)
    launch {
        try {
            // Only the trimmed text is sent. The field itself keeps its spacing unless a candidate
            // address replaces it.
            val result = SunsetRepository.geocode(address.trim())
            if (!result.success) {
                Toast.makeText(context, result.message ?: "地址解析失败", Toast.LENGTH_SHORT).show()
                // Leaving early this way still runs the finally block, which clears the spinner.
                return@launch
            }
            // The first candidate takes priority over raw coords when both are present.
            val candidate = result.candidates?.firstOrNull()
            if (candidate != null) {
                onLatChange(candidate.lat)
                onLngChange(candidate.lng)
                if (candidate.address.isNotEmpty()) onAddressChange(candidate.address)
                Toast.makeText(context, "已定位到 ${candidate.name}", Toast.LENGTH_SHORT).show()
            } else {
                // The fallback reads coords as latitude first, then longitude. For example, [39.9,
                // 116.4] sets lat to 39.9 and lng to 116.4. A list shorter than two entries counts
                // as unresolved.
                val coords = result.coords
                if (coords != null && coords.size >= 2) {
                    onLatChange(coords[0])
                    onLngChange(coords[1])
                    Toast.makeText(context, "坐标已解析", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "未能解析到坐标", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            // Any thrown error, including a cancellation, ends in a toast.
            Toast.makeText(context, e.message ?: "地址解析失败", Toast.LENGTH_SHORT).show()
        } finally {
            // Always resets the flag, whether the call succeeds, fails or returns early.
            onResolvingChange(false)
        }
    }
}

/** 保存常用地点（由 Composable 内部 scope 调用） */
private fun CoroutineScope.launchSave(
    context: Context,
    isSaving: Boolean,
    alias: String,
    address: String,
    lat: Double,
    lng: Double,
    setAsDefault: Boolean,
    isEdit: Boolean,
    locationId: String,
    onSavingChange: (Boolean) -> Unit
) {
    // Guards against a second save while one is running, using the snapshot passed in.
    if (isSaving) return
    if (alias.isBlank()) { Toast.makeText(context, "请填写地点别名", Toast.LENGTH_SHORT).show(); return }
    if (address.isBlank()) { Toast.makeText(context, "请填写地址", Toast.LENGTH_SHORT).show(); return }
    // A zero in either coordinate counts as unset. For example, (39.9, 0.0) is rejected here even
    // though the card shows it as set.
    if (lat == 0.0 || lng == 0.0) { Toast.makeText(context, "请先解析坐标或在地图上选点", Toast.LENGTH_SHORT).show(); return }

    // Flagged before launch so the top bar swaps in its spinner immediately.
    onSavingChange(true)
    launch {
        try {
            // The arguments are positional, with lng given ahead of lat, so reordering them
            // changes which value lands in which field.
            val request = SaveFavoriteLocationRequest(
                alias.trim(),
                address.trim(),
                lng,
                lat,
                setAsDefault
            )
            // Uses update in edit mode and create in add mode. In edit mode toLong throws for a
            // non-numeric id, and that lands in the generic catch.
            if (isEdit) UserRepository.updateFavoriteLocation(locationId.toLong(), request)
            else UserRepository.createFavoriteLocation(request)
            Toast.makeText(context, "已保存", Toast.LENGTH_SHORT).show()
            // Pops only after the repository call has returned without throwing.
            AppNav.pop()
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled save, for example one cut off when the page leaves,
            // stops quietly instead of showing an error toast.
            throw e
        } catch (e: Exception) {
            Toast.makeText(context, e.message ?: "保存失败", Toast.LENGTH_SHORT).show()
        } finally {
            // Runs on success, failure and cancellation alike, so the flag never stays stuck on.
            onSavingChange(false)
        }
    }
}

/** The form pieces (ResolveButton) hand their state holders here; the work is launchResolveAddress's. */
internal fun resolveAddress(
    context: Context,
    scope: CoroutineScope,
    address: MutableState<String>,
    isResolving: MutableState<Boolean>,
    lat: MutableState<Double>,
    lng: MutableState<Double>
) = scope.launchResolveAddress(context, address.value, { isResolving.value = it }, { address.value = it }, { lat.value = it }, { lng.value = it })

/** The form pieces (SaveLabel) hand their state holders here; the work is launchSave's. */
internal fun saveFavoriteLocation(
    context: Context,
    scope: CoroutineScope,
    isSaving: MutableState<Boolean>,
    alias: MutableState<String>,
    address: MutableState<String>,
    lat: MutableState<Double>,
    lng: MutableState<Double>,
    isEdit: Boolean,
    locationId: String,
    setAsDefault: MutableState<Boolean>
) = scope.launchSave(
    context, isSaving.value, alias.value, address.value, lat.value, lng.value, setAsDefault.value, isEdit, locationId
) { isSaving.value = it }

/** 卡片包装 */
@Composable
private fun EditCard(
    label: String,
    hint: String = "",
    action: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // Lays out a label row with an optional trailing action, the content below it and an optional
    // hint, all inside a rounded card.
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight lets the label take the spare width, which pushes the action to the right
            // edge.
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm
            )
            // Nothing is drawn when no action is given.
            action?.invoke()
        }
        Box(modifier = Modifier.padding(top = AppDimensions.spacingSm)) {
            content()
        }
        // An empty hint, which is the default, draws no hint line.
        if (hint.isNotEmpty()) {
            Text(
                text = hint,
                modifier = Modifier.padding(top = 4.dp),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs
            )
        }
    }
}
