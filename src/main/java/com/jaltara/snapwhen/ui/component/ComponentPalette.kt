/*
 * Keeps the component colors as fixed constants on one singleton object, each built once from a
 * 0xAARRGGBB literal through Compose's Color(Long) constructor. The top byte is alpha: most
 * entries use FF and are fully opaque, while the auth scrim, card shadow, button shadow, danger
 * shadow and danger border are translucent. The public modifiers do not widen reach past the
 * internal object, so the colors stay visible only inside this module.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.ui.graphics.Color

internal object ComponentPalette {
  public val sceneSilhouetteEnd: Color = Color(0xFFE8809A)

  public val warmYellow: Color = Color(0xFFF0B840)

  public val GaugeRedEnd: Color = Color(0xFFC73E50)

  public val sunGold: Color = Color(0xFFFFD27A)

  public val photoEmptySunrise: Color = Color(0xFFFF8A4C)

  public val photoEmptyPurple: Color = Color(0xFF9B59B6)

  public val photoEmptySlate: Color = Color(0xFF34495E)

  public val CompareActualEnd: Color = Color(0xFFC0392B)

  public val mistInk: Color = Color(0xFF5C8FAF)

  public val mistLight: Color = Color(0xFFA8D8E8)

  public val mistSurface: Color = Color(0xFFEAF4F8)

  public val mistDanger: Color = Color(0xFFD9534F)

  public val sunriseActionFrom: Color = Color(0xFFFFF7EA)

  public val sunriseActionTo: Color = Color(0xFFFFE8CB)

  public val lowScoreBarFrom: Color = Color(0xFFFDEBEE)

  public val lowScoreBarTo: Color = Color(0xFFF8D3D9)

  public val sunriseAccent: Color = Color(0xFFFF8C42)

  /**
   * Alpha 0x99 is 153 of 255, about 60% opaque; the RGB 1A2540 is shared with AuthCardShadow.
   */
  public val AuthScrim: Color = Color(0x991A2540)

  /**
   * Alpha 0x4D is 77 of 255, roughly 30%, the same alpha as authDangerShadow.
   */
  public val authButtonShadow: Color = Color(0x4DF28C38)

  /**
   * Same RGB as AuthScrim, but alpha 0x0A is only 10 of 255, about 4% opacity.
   */
  public val AuthCardShadow: Color = Color(0x0A1A2540)

  /**
   * Same RGB as authDangerBorder; only alpha differs (about 30% versus 15%).
   */
  public val authDangerShadow: Color = Color(0x4DE74C5E)

  public val authDangerBorder: Color = Color(0x26E74C5E)

  public val radarGrid: Color = Color(0xFFE8EDF5)

  public val radarAxisDisabled: Color = Color(0xFFD8DFEA)

  public val radarLabel: Color = Color(0xFF5E6B85)

  public val radarLabelDisabled: Color = Color(0xFFA8B2C6)

  public val warmAmber: Color = Color(0xFFFFB347)

  public val sunGoldLight: Color = Color(0xFFFFC97A)

  public val cloudPurple: Color = Color(0xFF7C5CFC)

  public val cloudGray: Color = Color(0xFF8B95AD)

  public val cloudGrayLight: Color = Color(0xFFB0B8CC)

  public val cloudLowRose: Color = Color(0xFFF08A95)

  public val mistLine: Color = Color(0xFFC6DCE6)

  public val sunriseDetailInk: Color = Color(0xFFE07A1F)

  public val morningBlueInk: Color = Color(0xFF2D7DB5)

  public val morningBlueSurface: Color = Color(0xFFE8F5FC)

  public val ConditionChevron: Color = Color(0xFFC8CDD8)

  public val morningStar: Color = Color(0xFFFFF6D8)

  public val NearbySpotFrom: Color = Color(0xFF7FBEE6)

  public val NearbySpotTo: Color = Color(0xFF2F7FB5)
}
