/*
 * Settings row showing the cache size; a tap clears the cache via CacheManager, resets the shown
 * size and toasts the freed amount.
 */
package com.jaltara.snapwhen.ui.page.profile

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jaltara.snapwhen.data.local.CacheManager

@Composable
internal fun ColumnScope.CacheClearEntry(
    context: Context,
    cacheSize: MutableState<String>,
) {
    SettingsEntry("\uD83D\uDDD1\uFE0F", "\u6E05\u9664\u7F13\u5B58", "\u6E05\u9664\u56FE\u7247\u7F13\u5B58\u548C\u4E34\u65F6\u6587\u4EF6", cacheSize.value) {
        // Any exception while clearing is swallowed and counted as zero bytes freed, so the toast
        // still appears.
        val freed = runCatching { CacheManager.clearAll(context) }.getOrDefault(0L)
        cacheSize.value = "0 B"
        Toast.makeText(context, "\u5DF2\u6E05\u9664 ${formatSize(freed)} \u7F13\u5B58", Toast.LENGTH_SHORT).show()
    }
}
