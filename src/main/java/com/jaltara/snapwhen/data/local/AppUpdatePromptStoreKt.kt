package com.jaltara.snapwhen.data.local

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Gives each Context the shared preferences DataStore that AppUpdatePromptStore reads and writes.
 */
internal val Context.appUpdateDataStore by preferencesDataStore(name = "snapwhen_app_update_store")
