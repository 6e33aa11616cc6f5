/*
 * Notifies HomeState via onDisappear whenever Compose disposes this effect result.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.DisposableEffectResult

class HomeTabDisposable(
    private val state: HomeState
) : DisposableEffectResult {
    override fun dispose() {
        state.onDisappear()
    }
}
