/*
 * Declares the auth and settings Preferences stores as Context extensions, and the delegate keeps
 * one store per file name.
 */
package com.jaltara.snapwhen.data.local

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "snapwhen_auth")
val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "snapwhen_settings")
