/*
 * Holds a button label plus a route and its single parameter.
 */
package com.jaltara.snapwhen.ui.page.message

internal data class BizAction(
    val label: String,
    val route: String,
    val paramKey: String,
    val paramValue: String
)
