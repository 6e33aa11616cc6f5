package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.CosImageUrl
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Draws the compare-photo hero: the shot photo with its loading and failure
// states, plus the shoot date and address line beneath it.
@Composable
private fun ComparePhotoHero(state: PredictionDetailState) {
    val colors = AppTheme.colors
    val detail = state.detail
    val photoUrl = comparePhotoUrl(state)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("📷", fontSize = 14.sp)
            Text(
                text = "实拍照片",
                modifier = Modifier.padding(start = 6.dp),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
            // The badge appears only when the value is exactly 1; any other value hides it.
            if (compareExifVerified(state) == 1) {
                StatusBadge(mark = "\u2713", text = "EXIF已验证")
            }
            if (state.isShootTimeInWindow()) {
                StatusBadge(mark = "\u2713", text = "时间窗口吻合")
            }
        }
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(360.dp)
                    .clip(RoundedCornerShape(AppDimensions.radiusLg))
                    .background(colors.backgroundSecondary),
            contentAlignment = Alignment.TopStart,
        ) {
            // Branch order matters: an empty URL shows the placeholder even if the loading or
            // failed flag is set, and loading takes precedence over failed.
            when {
                photoUrl.isEmpty() -> {
                    Box(
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .angledGradientBackground(
                                    160f,
                                    listOf(
                                        ComponentPalette.photoEmptySunrise to 0f,
                                        colors.danger to 0.4f,
                                        ComponentPalette.photoEmptyPurple to 0.75f,
                                        ComponentPalette.photoEmptySlate to 1f,
                                    ),
                                    RoundedCornerShape(AppDimensions.radiusLg),
                                ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("🌅", fontSize = 48.sp)
                    }
                }

                state.comparePhotoLoading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(36.dp),
                            color = colors.textTertiary,
                        )
                    }
                }

                state.comparePhotoFailed -> {
                    // Keyed on state so the same lambda is reused across recompositions of this
                    // state object.
                    val onRetry =
                        remember(state) {
                            {
                                // Clearing failed and setting loading together moves the when to
                                // the spinner branch on the next recomposition.
                                state.comparePhotoFailed = false
                                state.comparePhotoLoading = true
                            }
                        }
                    Column(
                        modifier = Modifier.fillMaxSize().clickable(onClick = onRetry),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Text("🌅", fontSize = 40.sp)
                        Text(
                            text = "照片加载失败，点击重试",
                            modifier = Modifier.padding(top = 6.dp),
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontXs,
                        )
                    }
                }

                else -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Backdrop layer: a cropped, 20% opacity copy fills the whole box so the
                        // letterbox space around the fitted photo isn't left bare.
                        CachedImage(
                            model = CosImageUrl.buildWebp(photoUrl, width = 720),
                            modifier = Modifier.fillMaxSize().alpha(0.2f),
                            contentScale = ContentScale.Crop,
                        )
                        // Fit keeps the entire photo visible on top of the backdrop. Both layers
                        // request the same 720-wide WebP URL.
                        CachedImage(
                            model = CosImageUrl.buildWebp(photoUrl, width = 720),
                            contentDescription = "实拍照片",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit,
                        )
                        val openPreview =
                            remember(state, photoUrl) {
                                {
                                    // The URL and fallback flag are set before previewVisible, so
                                    // the preview opens with this photo and fallback cleared.
                                    state.previewUrl = photoUrl
                                    state.previewFallback = false
                                    state.previewVisible = true
                                }
                            }
                        Row(
                            modifier =
                                Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(end = 10.dp, bottom = 10.dp)
                                    .clip(RoundedCornerShape(AppDimensions.radiusFull))
                                    .background(ComponentScrim.darkFiftyFive)
                                    .clickable(onClick = openPreview)
                                    .padding(start = 10.dp, end = 12.dp, top = 6.dp, bottom = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("🔍", color = Color.White, fontSize = 14.sp)
                            Text(
                                text = "查看大图",
                                modifier = Modifier.padding(start = 4.dp),
                                color = Color.White,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // An empty shootTime counts as missing and falls back to evaluateDate, then to "--"
            // when either detail or evaluateDate is null.
            Text(
                text = "📅 " + (detail?.shootTime?.takeIf { it.isNotEmpty() } ?: detail?.evaluateDate ?: "--"),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
            )
            Text(
                text = "·",
                modifier = Modifier.padding(horizontal = 8.dp),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
            )
            // Same empty-means-missing fallback as the date, from shootAddress to address.
            // weight(1f, fill = false) lets this text shrink and ellipsize so the date and
            // separator stay visible, without claiming extra width that would break the centered
            // arrangement.
            Text(
                text = "📍 " + (detail?.shootAddress?.takeIf { it.isNotEmpty() } ?: detail?.address ?: "--"),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier =
                    Modifier
                        .weight(1f, fill = false)
                        .clickable(
                            onClick =
                                remember(detail, state) {
                                    {
                                        // Tapping shows the full address in a dialog, since the
                                        // row clips it to one line. It uses the same fallback as
                                        // the visible text, but when both are missing it sets an
                                        // empty string instead of "--".
                                        state.addressDialogText =
                                            detail?.shootAddress?.takeIf { it.isNotEmpty() }
                                                ?: detail?.address.orEmpty()
                                    }
                                },
                        ),
            )
        }
    }
}
