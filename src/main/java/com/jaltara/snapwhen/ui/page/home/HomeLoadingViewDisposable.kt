/*
 * Adapts a no-argument callback into a DisposableEffectResult, so the callback runs when Compose
 * disposes the effect.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.DisposableEffectResult

public class HomeLoadingViewDisposable(
  private val onDisappearCallback: Function0<Unit>,
) : DisposableEffectResult {
  public override fun dispose() = onDisappearCallback()
}
