package com.jaltara.snapwhen.ui.page.profile

/**
 * Every FeatureItem must name one of these; scheme is not nullable.
 */
private enum class FeatureScheme { SKY, PURPLE, PRIMARY, SUCCESS }
