/*
 * Deletes a favorite location by id. On success it shows a short toast and pops the current page;
 * on failure it toasts the error.
 */
package com.jaltara.snapwhen.ui.page.favorite

import android.content.Context
import android.widget.Toast
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.ui.nav.AppNav

internal suspend fun deleteLocationAction(locationId: String, context: Context) {
    // A non-numeric id makes toLong throw inside runCatching, so it reaches onFailure just like a
    // repository error.
    kotlin.runCatching { UserRepository.deleteFavoriteLocation(locationId.toLong()) }
        .onSuccess { Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show(); AppNav.pop() }
        .onFailure { Toast.makeText(context, it.message ?: "删除失败", Toast.LENGTH_SHORT).show() }
}
