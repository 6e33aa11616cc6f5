/*
 * Holds one feature entry's icon, title, description, FeatureScheme and optional route.
 */
package com.jaltara.snapwhen.ui.page.profile

internal data class FeatureItem(
    val icon: String,
    val title: String,
    val desc: String,
    val scheme: FeatureScheme,
    val route: String?,
)
