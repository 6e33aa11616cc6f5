package com.jaltara.snapwhen.ui.component

import androidx.compose.ui.graphics.Color

/**
 * Values are 0xAARRGGBB, with alpha in the top byte, so 0xFF is fully opaque. Members are public,
 * but the object is internal, so they are visible only within this module.
 */
internal object ComponentPalette {
  public val SceneSilhouetteEnd: Color = Color(0xFFE8809A)

  public val WarmYellow: Color = Color(0xFFF0B840)

  public val GaugeRedEnd: Color = Color(0xFFC73E50)

  public val SunGold: Color = Color(0xFFFFD27A)

  public val PhotoEmptySunrise: Color = Color(0xFFFF8A4C)

  public val PhotoEmptyPurple: Color = Color(0xFF9B59B6)

  public val PhotoEmptySlate: Color = Color(0xFF34495E)

  public val CompareActualEnd: Color = Color(0xFFC0392B)

  public val MistInk: Color = Color(0xFF5C8FAF)

  public val MistLight: Color = Color(0xFFA8D8E8)

  public val MistSurface: Color = Color(0xFFEAF4F8)

  public val MistDanger: Color = Color(0xFFD9534F)

  public val SunriseActionFrom: Color = Color(0xFFFFF7EA)

  public val SunriseActionTo: Color = Color(0xFFFFE8CB)

  public val LowScoreBarFrom: Color = Color(0xFFFDEBEE)

  public val LowScoreBarTo: Color = Color(0xFFF8D3D9)

  public val SunriseAccent: Color = Color(0xFFFF8C42)

  /**
   * Alpha 0x99 = 153/255, about 60% opaque; same RGB as AuthCardShadow.
   */
  public val AuthScrim: Color = Color(0x991A2540)

  /**
   * Alpha 0x4D = 77/255, about 30% opaque.
   */
  public val AuthButtonShadow: Color = Color(0x4DF28C38)

  /**
   * Alpha 0x0A = 10/255, about 4% opaque.
   */
  public val AuthCardShadow: Color = Color(0x0A1A2540)

  /**
   * Same RGB as AuthDangerBorder; only alpha differs (about 30% versus 15%).
   */
  public val AuthDangerShadow: Color = Color(0x4DE74C5E)

  /**
   * Alpha 0x26 = 38/255, about 15% opaque.
   */
  public val AuthDangerBorder: Color = Color(0x26E74C5E)

  public val RadarGrid: Color = Color(0xFFE8EDF5)

  public val RadarAxisDisabled: Color = Color(0xFFD8DFEA)

  public val RadarLabel: Color = Color(0xFF5E6B85)

  public val RadarLabelDisabled: Color = Color(0xFFA8B2C6)

  public val WarmAmber: Color = Color(0xFFFFB347)

  public val SunGoldLight: Color = Color(0xFFFFC97A)

  public val CloudPurple: Color = Color(0xFF7C5CFC)

  public val CloudGray: Color = Color(0xFF8B95AD)

  public val CloudGrayLight: Color = Color(0xFFB0B8CC)

  public val CloudLowRose: Color = Color(0xFFF08A95)

  public val MistLine: Color = Color(0xFFC6DCE6)

  public val SunriseDetailInk: Color = Color(0xFFE07A1F)

  public val MorningBlueInk: Color = Color(0xFF2D7DB5)

  public val MorningBlueSurface: Color = Color(0xFFE8F5FC)

  public val ConditionChevron: Color = Color(0xFFC8CDD8)

  public val MorningStar: Color = Color(0xFFFFF6D8)

  public val NearbySpotFrom: Color = Color(0xFF7FBEE6)

  public val NearbySpotTo: Color = Color(0xFF2F7FB5)
}
