/*
 * Value type for one scene choice: label, value and group.
 */
package com.jaltara.snapwhen.ui.page.prediction

data class SceneOption(val label: String, val value: String, val group: String)
