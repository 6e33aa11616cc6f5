/*
 * Bitmap extension that returns the Compose ImageBitmap from asImageBitmap, exposed as JVM class
 * ShareDataBuilderKt.
 */
@file:JvmName("ShareDataBuilderKt")

package com.jaltara.snapwhen.ui.component.share

import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

fun Bitmap.toImageBitmap(): ImageBitmap = asImageBitmap()
