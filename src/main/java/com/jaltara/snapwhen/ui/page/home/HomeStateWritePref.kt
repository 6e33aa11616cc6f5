/*
 * Sets a string preference by key name, as inside a DataStore edit block; an existing value is
 * overwritten.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

/** 将字符串偏好写入 [MutablePreferences]。 */
fun MutablePreferences.writePref(key: String, value: String) {
    this[stringPreferencesKey(key)] = value
}
