package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import coil3.request.ImageRequest
import com.jaltara.snapwhen.domain.util.CosImageUrl
import com.jaltara.snapwhen.ui.component.ComponentScrim

// Full-screen photo preview; tapping anywhere or the close button hides it,
// and a failed load retries once at the lower fallback resolution.
@Composable
fun PhotoPreviewOverlay(state: PredictionDetailState) {
	val context = LocalContext.current
	// Keyed on state so the same lambda is reused across recompositions and rebuilt only for a new
	// state object.
	val onDismiss = remember(state) { { state.previewVisible = false } }
	// Only the first failure flips the flag, which changes the requested URL to the 1080 variant;
	// a failure at 1080 leaves the flag set, so there is no further retry loop.
	val onError = remember(state) {
		{ _: AsyncImagePainter.State.Error ->
			if (!state.previewFallback) state.previewFallback = true
		} as (AsyncImagePainter.State.Error) -> Unit
	}
	Box(
		modifier = Modifier
			.fillMaxSize()
			.background(ComponentScrim.darkNinetyFive)
			.clickable(onClick = onDismiss),
		contentAlignment = Alignment.TopStart
	) {
		// Requests 1920 until a load error switches previewFallback, then 1080.
		AsyncImage(
			model = ImageRequest.Builder(context)
				.data(CosImageUrl.buildWebp(state.previewUrl, if (state.previewFallback) 1080 else 1920))
				.build(),
			contentDescription = "实拍照片预览",
			modifier = Modifier
				.fillMaxSize(),
			onError = onError,
			contentScale = ContentScale.Fit
		)
		// The close button sits below the status bar; its own click handler also dismisses.
		Box(
			modifier = Modifier
				.align(Alignment.TopEnd)
				.statusBarsPadding()
				.padding(top = 6.dp, end = 16.dp)
				.size(44.dp)
				.clip(CircleShape)
				.background(ComponentScrim.white15)
				.clickable(onClick = onDismiss),
			contentAlignment = Alignment.Center
		) {
			Text(
				text = "×",
				color = Color.White,
				fontSize = 28.sp,
				fontWeight = FontWeight.Bold
			)
		}
	}
}
