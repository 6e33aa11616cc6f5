/*
 * Lists the four schemes a FeatureItem can use, visible only inside this module.
 */
package com.jaltara.snapwhen.ui.page.profile

internal enum class FeatureScheme { SKY, PURPLE, PRIMARY, SUCCESS }
