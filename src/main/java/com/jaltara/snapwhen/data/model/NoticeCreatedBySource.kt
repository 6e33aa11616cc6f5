/*
 * Holds the string constants "app" and "admin" so callers share one spelling for these source
 * values.
 */
package com.jaltara.snapwhen.data.model

object NoticeCreatedBySource {
    const val APP = "app"
    const val ADMIN = "admin"
}
