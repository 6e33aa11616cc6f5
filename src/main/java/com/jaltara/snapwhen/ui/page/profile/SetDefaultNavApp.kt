/*
 * Persists the chosen app's appId as default, then shows its displayName; the label changes only
 * if the suspending save returns without throwing.
 */
package com.jaltara.snapwhen.ui.page.profile

import androidx.compose.runtime.MutableState
import com.jaltara.snapwhen.data.api.NavAppRepository
import com.jaltara.snapwhen.platform.nav.NavAppCandidate

internal suspend fun setDefaultNavApp(
    app: NavAppCandidate,
    defaultNavName: MutableState<String>,
) {
    NavAppRepository.setDefaultApp(app.appId)
    defaultNavName.value = app.displayName
}
