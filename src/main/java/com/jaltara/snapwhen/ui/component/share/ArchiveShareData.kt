package com.jaltara.snapwhen.ui.component.share

import androidx.compose.ui.graphics.ImageBitmap
import com.jaltara.snapwhen.ui.theme.ShareBrandBlock

/**
 * Archive share data.
 */
data class ArchiveShareData(
    /** Photo bitmap. Null means no photo was loaded. */
    val photoBitmap: ImageBitmap? = null,

    // Shooting date, time and address
    val dateDisplay: String,
    val timeDisplay: String,
    val shootAddress: String,

    // Quality score fields (score is nullable when missing)
    val photoQualityScore: Double?,
    val aestheticTagText: String,
    val aestheticTagColor: Long,
    val aestheticTagBg: Long,

    // Text content fields
    val actualScene: String,
    val analysis: String,
    val mentorMessage: String,

    // Brand block
    val brand: ShareBrandBlock
)
