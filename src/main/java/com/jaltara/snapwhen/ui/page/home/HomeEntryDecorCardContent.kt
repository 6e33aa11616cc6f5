/*
 * Bundles the title, theme config, enabled flag, subtitle, tag and both click handlers for
 * homeEntryDecorCard, and defers that call until the object is invoked with a Composer.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composer
import com.jaltara.snapwhen.ui.theme.HeroThemeConfig

public class HomeEntryDecorCardContent(
  private val title: String,
  private val themeConfig: HeroThemeConfig,
  private val enabled: Boolean,
  private val subtitle: String,
  private val tag: String,
  private val onClick: Function1<Boolean, Unit>,
  private val onLongClick: Function0<Unit>,
  private val `$changed`: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * `$changed` is fixed at construction, while p2 comes from the caller on each invocation.
   */
  public override fun invoke(p1: Composer, p2: Int): Unit = homeEntryDecorCard(this.title,
      this.themeConfig, this.enabled, this.subtitle, this.tag, this.onClick, this.onLongClick,
      this.`$changed`, p1, p2)
}
