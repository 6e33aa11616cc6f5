/*
 * Shows the user's favourite forecast locations and lets them toggle the default, open the edit
 * route, or delete one after a confirmation dialog. Three remembered states drive the screen: the
 * loaded list, a loading flag that only the first load shows as a spinner, and the location
 * waiting for delete confirmation. Every change goes through run, which calls the repository in
 * the page's coroutine scope, toasts the outcome, then calls reload to fetch the full list again.
 * LocationCard draws one entry and forwards its three actions as callbacks, and each action uses
 * CardAction as its small clickable label.
 */
package com.jaltara.snapwhen.ui.page.favorite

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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.model.FavoriteLocation
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.coroutines.launch

/**
 * 常用预测地点列表：设为 / 取消默认、编辑、删除、添加。新增与编辑在 FavoriteLocationEdit 页完成，
 * 返回本页时重新加载（页面重新进入组合）。
 */
@Composable
fun FavoriteLocationPage() {
    val colors = AppTheme.colors
    val context = LocalContext.current
    // This scope is tied to the composition, so leaving the page cancels any reload or repository
    // call still running in it.
    val scope = rememberCoroutineScope()

    // Starts empty, and only a successful reload replaces it, so a failed reload keeps the
    // previous list on screen.
    var locations by remember { mutableStateOf<List<FavoriteLocation>>(emptyList()) }
    // Starts true and is only ever set to false, so the spinner shows until the first reload
    // finishes; later reloads leave the current list visible.
    var isLoading by remember { mutableStateOf(true) }
    var pendingDelete by remember { mutableStateOf<FavoriteLocation?>(null) }

    // Every change reloads the whole list, so the one default the server keeps is what shows.
    suspend fun reload() {
        runCatching { UserRepository.listAllFavoriteLocations() }
            .onSuccess { locations = it }
            .onFailure { Toast.makeText(context, it.message ?: "加载失败", Toast.LENGTH_SHORT).show() }
        // This runs after success and failure alike, so a failed first load still ends the spinner
        // and falls through to the empty-state branch.
        isLoading = false
    }

    // On success the toast shows done; on failure it shows the exception's message, or a fixed
    // fallback when that message is null.
    fun run(done: String, action: suspend () -> Unit) {
        scope.launch {
            runCatching { action() }
                .onSuccess { Toast.makeText(context, done, Toast.LENGTH_SHORT).show() }
                .onFailure { Toast.makeText(context, it.message ?: "操作失败", Toast.LENGTH_SHORT).show() }
            // The list is reloaded even after a failed action, so it is refetched rather than left
            // as the page last drew it; for example, a failed delete leaves the card in place.
            reload()
        }
    }

    // Keyed on Unit, so it fires once each time the page enters composition, not on the
    // recompositions caused by the state changes below.
    LaunchedEffect(Unit) { reload() }

    ScaffoldBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth)
        ) {
            // The 添加 action pushes the edit route with no arguments, while a card's edit action
            // pushes the same route with an id.
            TopBar("常用预测地点", { AppNav.pop() }, true, true) {
                Text(
                    text = "添加",
                    modifier = Modifier.clickable { AppNav.push("FavoriteLocationEdit") }.padding(AppDimensions.spacingSm),
                    color = colors.textOrange,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Medium
                )
            }
            when {
                // Loading is checked before emptiness because the list is also empty while the
                // first load is pending.
                isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp), color = colors.primary, strokeWidth = 3.dp)
                }
                locations.isEmpty() -> Column(
                    modifier = Modifier.fillMaxSize().padding(AppDimensions.spacingXl),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text("📍", fontSize = AppDimensions.font2xl)
                    Text("还没有常用地点", modifier = Modifier.padding(top = AppDimensions.spacingSm), color = colors.textPrimary, fontSize = AppDimensions.fontBase)
                    Text("添加后可在首页一键选择，默认地点优先用于预测", modifier = Modifier.padding(top = 4.dp), color = colors.textTertiary, fontSize = AppDimensions.fontXs)
                }
                else -> Column(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(AppDimensions.spacingLg),
                    verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)
                ) {
                    // The toggle reads loc.isDefault as rendered, so a default card calls unset
                    // and any other card calls set; the reload afterwards refreshes the default
                    // flag on every card.
                    locations.forEach { loc ->
                        LocationCard(
                            loc,
                            onToggleDefault = {
                                if (loc.isDefault) run("已取消默认") { UserRepository.unsetFavoriteLocationDefault(loc.id) }
                                else run("已设为默认") { UserRepository.setFavoriteLocationDefault(loc.id) }
                            },
                            onEdit = { AppNav.push("FavoriteLocationEdit", mapOf("id" to loc.id.toString())) },
                            onDelete = { pendingDelete = loc }
                        )
                    }
                    // Leaves extra space under the last card at the end of the scroll.
                    Spacer(Modifier.height(AppDimensions.spacingXl))
                }
            }
        }
    }

    // Confirming clears pendingDelete first so the dialog closes at once, while the captured loc
    // still supplies the id to the delete call.
    pendingDelete?.let { loc ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete = null
                    run("已删除") { UserRepository.deleteFavoriteLocation(loc.id) }
                }) { Text(text = "删除", color = colors.danger) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) { Text(text = "取消", color = colors.textSecondary) }
            },
            title = { Text(text = "删除常用地点") },
            text = { Text(text = "确定要删除「${loc.alias}」吗？") }
        )
    }
}

/**
 * A tap anywhere on the card opens editing, and a 默认 badge follows the alias for the default
 * entry. A tap on an action label is consumed by that label's own clickable, so 设为默认 or 删除 do not
 * also fire the card's edit click.
 */
@Composable
private fun LocationCard(loc: FavoriteLocation, onToggleDefault: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .clickable(onClick = onEdit)
            .padding(AppDimensions.spacingMd)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(loc.alias, color = colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
            if (loc.isDefault) {
                Text(
                    "默认",
                    modifier = Modifier.padding(start = AppDimensions.spacingSm)
                        .background(colors.primaryLighter, RoundedCornerShape(AppDimensions.radiusFull))
                        .padding(horizontal = 6.dp, vertical = 1.dp),
                    color = colors.textOrange,
                    fontSize = AppDimensions.fontXs
                )
            }
        }
        Text(loc.address, modifier = Modifier.padding(top = 4.dp), color = colors.textSecondary, fontSize = AppDimensions.fontSm)
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm),
            horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingLg, Alignment.End)
        ) {
            // Both the label and the meaning of the callback flip on isDefault; the page's
            // callback decides whether to set or unset.
            CardAction(if (loc.isDefault) "取消默认" else "设为默认", colors.textOrange, onToggleDefault)
            CardAction("编辑", colors.textSecondary, onEdit)
            CardAction("删除", colors.danger, onDelete)
        }
    }
}

/**
 * Padding is applied after clickable, so the 4dp above and below the label are part of the tap
 * area.
 */
@Composable
private fun CardAction(label: String, color: androidx.compose.ui.graphics.Color, onClick: () -> Unit) {
    Text(label, modifier = Modifier.clickable(onClick = onClick).padding(vertical = 4.dp), color = color, fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Medium)
}
