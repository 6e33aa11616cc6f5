/*
 * Holds display values for one timeliness state: texts, an icon, colours as strings and a
 * highlight flag.
 */
package com.jaltara.snapwhen.domain.util

data class TimelinessView(
    val status: String,
    val icon: String,
    val title: String,
    val subtitle: String,
    val textColor: String,
    val subTextColor: String,
    val bgColor: String,
    val accentColor: String,
    val highlight: Boolean
)
