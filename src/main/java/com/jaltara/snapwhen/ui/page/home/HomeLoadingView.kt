/*
 * Renders the home screen's loading state: an ambience header with a photo crossfade, night scrim,
 * breathing orb and stage dots, then a stage line and a staggered list of tip cards.
 * HomeLoadingView resolves the sequence config, tip library and hero gradient from predictMode,
 * clamps the incoming indices, and drives the shared animated values. Those values are passed down
 * to AmbienceLayer, StageIndicator and LoadingTipsList, which are stateless apart from their own
 * per-item animations. The caller advances loadingCarouselIndex, stageIndex and tipsExiting from
 * outside, and each change re-targets the animations rather than restarting the screen.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.R
import com.jaltara.snapwhen.data.model.PhotoTip
import com.jaltara.snapwhen.data.model.PhotoTipGroupMeta
import com.jaltara.snapwhen.data.model.getLoadSequence
import com.jaltara.snapwhen.data.model.getTipLibrary
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.HeroTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import kotlinx.coroutines.delay

/**
 * All timings are in milliseconds and feed tween durations or delays directly, so changing one
 * changes only the animation that reads it.
 */
private const val OrbBreatheMs = 1600
private const val PhotoFadeMs = 800
private const val DotMorphMs = 320
private const val TipStaggerMs = 60
private const val TipEnterMs = 260
private const val TipExitMs = 180
private const val EnterDelayMs = 80

private val AmbienceHeight = 220.dp

// ease-out 缓动
private val EaseOut: Easing = CubicBezierEasing(0f, 0f, 0.58f, 1f)

/**
 * Entry point for the loading screen; every argument has a default, so a bare call (as in the
 * preview) shows sunset mode at carousel 0, stage 0, with tips visible.
 */
@Composable
fun HomeLoadingView(
    predictMode: String = "sunset",
    loadingCarouselIndex: Int = 0,
    stageIndex: Int = 0,
    tipsExiting: Boolean = false,
    onAppearCallback: () -> Unit = {},
    onDisappearCallback: () -> Unit = {},
) {
    // These lookups run on every recomposition with the same predictMode, so every derived value
    // below follows whatever the two model functions return for that key.
    val sequenceConfig = getLoadSequence(predictMode)
    val ambienceConfig = sequenceConfig.ambience
    val stages = sequenceConfig.stages
    val tipLibrary = getTipLibrary(predictMode)
    val heroGradient = HeroTheme.of(predictMode).gradient

    // 进场 / 淡出控制:entered 为 true 代表已进场态
    var entered by remember { mutableStateOf(false) }

    // The appear callback fires before the delay, so it runs on the first frame. Flipping entered
    // after 80ms is what moves nightAlpha and the orb offset from their start values to their end
    // values; without the flip they stay at the start values.
    LaunchedEffect(Unit) {
        onAppearCallback()
        delay(EnterDelayMs.toLong())
        entered = true
    }

    // Pairs with the LaunchedEffect above: keyed on Unit, it runs once when the view leaves
    // composition, so the appear and disappear callbacks fire once per mount.
    DisposableEffect(Unit) {
        onDispose { onDisappearCallback() }
    }

    // 光球呼吸动画
    val infiniteTransition = rememberInfiniteTransition(label = "orbBreathe")
    // Ping-pongs between 0.6 and 0.92, taking 1600ms each way because of the Reverse repeat mode,
    // so a full breath takes 3200ms. The value is read only by the orb's alpha.
    val orbOpacity by infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 0.92f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = OrbBreatheMs, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "orbOpacity",
    )

    // 氛围层进场过渡:夜幕透明度 start → end,光球位移 from → to
    val nightAlpha by animateFloatAsState(
        targetValue = (if (entered) ambienceConfig.nightEnd else ambienceConfig.nightStart).toFloat(),
        animationSpec = tween(
            durationMillis = ambienceConfig.enterDuration.toInt(),
            easing = EaseOut,
        ),
        label = "nightAlpha",
    )
    // The Y offset is taken from orbFromY/orbToY as plain numbers converted to dp, and it shares
    // nightAlpha's duration and easing, so the scrim and the orb settle together.
    val orbTranslateDp by animateDpAsState(
        targetValue = (if (entered) ambienceConfig.orbToY else ambienceConfig.orbFromY).dp,
        animationSpec = tween(
            durationMillis = ambienceConfig.enterDuration.toInt(),
            easing = EaseOut,
        ),
        label = "orbOffset",
    )

    // An out-of-range stageIndex, including a negative one, falls back to the last stage rather
    // than throwing; with 3 stages, stageIndex 5 shows stages[2]. An empty stage list yields empty
    // text.
    val currentStageText = if (stages.isEmpty()) "" else stages[if (stageIndex in stages.indices) stageIndex else stages.lastIndex].text
    // Only the tip list uses this clamped index. AmbienceLayer receives the raw
    // loadingCarouselIndex, so an out-of-range value shows tips from group 0 while no photo
    // reaches its visible alpha.
    val safeCarouselIndex = if (loadingCarouselIndex in tipLibrary.groups.indices) loadingCarouselIndex else 0
    // getOrNull covers the case where groups is empty and index 0 is still chosen; that case
    // renders no cards.
    val currentTips = tipLibrary.groups.getOrNull(safeCarouselIndex) ?: emptyList()

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // —— 氛围层:渐变背景 + 场景照片淡入淡出 + 夜幕遮罩 + 光球 + 地平线 + 阶段点 ——
        AmbienceLayer(
            heroGradient = heroGradient,
            metas = tipLibrary.metas,
            loadingCarouselIndex = loadingCarouselIndex,
            nightAlpha = nightAlpha,
            orbTranslateDp = orbTranslateDp,
            orbOpacity = orbOpacity,
            stageIndex = stageIndex,
            stagesCount = stages.size,
        )

        // 阶段指示条:旋转 spinner + 阶段文字 + 阶段计数
        StageIndicator(
            currentStageText = currentStageText,
            stageIndex = stageIndex,
            totalStages = stages.size,
        )

        // 卡片区:"拍摄小知识" 标签 + 交错出现的提示卡
        TipsSectionLabel()
        // Passing the clamped index as the key means the cards restart their entrance only when
        // the resolved group changes, not on every raw index change.
        LoadingTipsList(currentTips = currentTips, carouselIndex = safeCarouselIndex, isExiting = tipsExiting)
    }
}

/* 氛围层:顶部渐变背景 + 场景照片淡入淡出 + 夜幕遮罩 + 光球 + 地平线 + 阶段点 */
@Composable
private fun AmbienceLayer(
    heroGradient: List<Pair<Color, Float>>,
    metas: List<PhotoTipGroupMeta>,
    loadingCarouselIndex: Int,
    nightAlpha: Float,
    orbTranslateDp: androidx.compose.ui.unit.Dp,
    orbOpacity: Float,
    stageIndex: Int,
    stagesCount: Int,
) {
    // Children of this Box are drawn in declaration order: the gradient, photo and orb stack
    // first, then the horizon band and stage dots on top, both aligned to the bottom.
    val colors = AppTheme.colors
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(AmbienceHeight)
            .clip(RoundedCornerShape(bottomEnd = AppDimensions.radiusXl, bottomStart = AppDimensions.radiusXl)),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // HERO 渐变底色 + 场景照片层
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .angledGradientBackground(angleDeg = 165f, stops = heroGradient),
            )
            // 场景照片淡入淡出,当前项目标透明度 0.50
            metas.forEachIndexed { index, meta ->
                val imageRes = loadingImageRes(meta.image)
                // Names that loadingImageRes does not recognise are skipped entirely, so those
                // entries get no animation state and no Image.
                if (imageRes != 0) {
                    // The current index animates toward 0.5 and all others toward 0 over the same
                    // 800ms, so switching index crossfades the outgoing and incoming photos
                    // simultaneously.
                    val photoAlpha by animateFloatAsState(
                        targetValue = if (loadingCarouselIndex == index) 0.5f else 0f,
                        animationSpec = tween(durationMillis = PhotoFadeMs, easing = FastOutSlowInEasing),
                        label = "photoAlpha$index",
                    )
                    Image(
                        painter = painterResource(id = imageRes),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxSize()
                            .alpha(photoAlpha),
                    )
                }
            }

            // 夜幕渐变遮罩:顶部 → 中 → 底,由 nightAlpha 控制透明度
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(nightAlpha)
                    .angledGradientBackground(
                        angleDeg = 180f,
                        stops = listOf(
                            ComponentScrim.nightTop to 0f,
                            ComponentScrim.nightMid to 0.55f,
                            ComponentScrim.nightBottom to 1f,
                        ),
                    ),
            )

            // 光球:径向渐变,带呼吸动画 + 进场位移
            Box(
                modifier = Modifier
                    .size(140.dp)
                    .offset(y = orbTranslateDp),
                contentAlignment = Alignment.Center,
            ) {
                // The 96dp orb sits centred in a 140dp box, and the offset moves the outer box, so
                // the orb travels with the box.
                val orbSizeDp = 96.dp
                Box(
                    modifier = Modifier
                        .size(orbSizeDp)
                        .alpha(orbOpacity)
                        .drawBehind {
                            // The gradient radius is half the smaller side, which is 48dp here, so
                            // the orbEdge colour lands exactly on the circle's rim.
                            drawCircle(
                                brush = Brush.radialGradient(
                                    0f to ComponentScrim.orbCore,
                                    0.45f to ComponentScrim.orbMid,
                                    1f to ComponentScrim.orbEdge,
                                    center = center,
                                    radius = size.minDimension / 2f,
                                ),
                            )
                        },
                )
            }
        }

        // 地平线渐变:底部 76dp 高,clear → deep
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(76.dp)
                .angledGradientBackground(
                    angleDeg = 180f,
                    stops = listOf(
                        ComponentScrim.horizonClear to 0f,
                        ComponentScrim.horizonDeep to 1f,
                    ),
                ),
        )

        // 阶段点指示:激活点 18 宽、未激活 6 宽、高度恒为 6,带形变动画
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier.padding(bottom = 14.dp),
        ) {
            // With stagesCount 4 and stageIndex 1: dot 0 is past (white85, 6dp), dot 1 is active
            // (primaryLight, 18dp), and dots 2 and 3 are upcoming (white32, 6dp). Width and colour
            // both morph over 320ms when stageIndex changes.
            repeat(stagesCount) { index ->
                val isActive = index == stageIndex
                val dotWidth by animateDpAsState(
                    targetValue = if (isActive) 18.dp else 6.dp,
                    animationSpec = tween(durationMillis = DotMorphMs, easing = FastOutSlowInEasing),
                    label = "dotWidth$index",
                )
                val dotColor by animateColorAsState(
                    targetValue = when {
                        isActive -> colors.primaryLight
                        index < stageIndex -> ComponentScrim.white85
                        else -> ComponentScrim.white32
                    },
                    animationSpec = tween(durationMillis = DotMorphMs, easing = FastOutSlowInEasing),
                    label = "dotColor$index",
                )
                // Only the dots after the first get a 6dp left gap, so the row's total is the sum
                // of widths plus 6dp per gap; with 4 dots that is 18+6+6+6 + 3×6 = 54dp.
                Box(
                    modifier = Modifier
                        .padding(start = if (index == 0) 0.dp else 6.dp)
                        .width(dotWidth)
                        .height(6.dp)
                        .background(
                            color = dotColor,
                            shape = RoundedCornerShape(3.dp),
                        ),
                )
            }
        }
    }
}

/* 阶段指示:旋转 spinner + 阶段文字 + "current/total" 计数 */
@Composable
private fun StageIndicator(
    currentStageText: String,
    stageIndex: Int,
    totalStages: Int,
) {
    val colors = AppTheme.colors
    // The counter below uses the raw stageIndex plus one, unlike the clamped stage text. With
    // stageIndex 0 and 3 stages it reads "1/3".
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingXl,
                top = 20.dp,
                end = AppDimensions.spacingXl,
                bottom = 16.dp,
            ),
    ) {
        // spinner 24dp,组件自带旋转动画,颜色 primary
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = colors.primary,
        )
        // 阶段文字:fontSize 13 + textTertiary
        Text(
            text = currentStageText,
            color = colors.textTertiary,
            fontSize = 13.sp,
            lineHeight = 20.sp,
            modifier = Modifier.padding(start = 10.dp),
        )
        // 阶段计数:"current/total",fontSize xs + textTertiary + opacity 0.7
        Text(
            text = "${stageIndex + 1}/$totalStages",
            color = colors.textTertiary,
            fontSize = AppDimensions.fontXs,
            modifier = Modifier
                .padding(start = 6.dp)
                .alpha(0.7f),
        )
    }
}

/* "拍摄小知识" 标签:3x12 强调色竖条 + 11sp Medium 文字 */
@Composable
private fun TipsSectionLabel() {
    val colors = AppTheme.colors
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = AppDimensions.spacingXl, end = AppDimensions.spacingXl)
            .padding(top = AppDimensions.spacingSm),
    ) {
        // Fixed 3×12dp accent bar with 2dp corners, drawn in the primary colour to the left of the
        // label.
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(12.dp)
                .background(color = colors.primary, shape = RoundedCornerShape(2.dp)),
        )
        Text(
            text = "拍摄小知识",
            color = colors.textTertiary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(start = AppDimensions.spacingSm),
        )
    }
}

/* 提示卡区:当前轮换组的 tip 卡交错进场(stagger 60ms) */
@Composable
private fun LoadingTipsList(
    currentTips: List<PhotoTip>,
    carouselIndex: Int,
    isExiting: Boolean,
) {
    // Cards stack top to bottom; the spacing between them comes from each card's own bottom
    // padding, not from an Arrangement.
    Column(
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingXl,
                top = AppDimensions.spacingSm,
                end = AppDimensions.spacingXl,
                bottom = AppDimensions.spacingXl,
            ),
    ) {
        // 轮换切换时(carouselIndex 变化)重新触发卡片进入动画
        key(carouselIndex) {
            // Each card gets its list position, which becomes its stagger delay. Inside the key, a
            // new carousel group composes fresh cards whose mounted flags start false.
            currentTips.forEachIndexed { index, tip ->
                LoadingTipCard(
                    tip = tip,
                    index = index,
                    isExiting = isExiting,
                )
            }
        }
    }
}

/* 单张 tip 卡:iconBg 圆角矩形 + 图标 + 提示文字;进场 260ms 淡入(stagger),退场 180ms 上飘淡出 */
@Composable
private fun LoadingTipCard(
    tip: PhotoTip,
    index: Int,
    isExiting: Boolean,
) {
    val colors = AppTheme.colors

    // 首次渲染标记:LaunchedEffect 在首次组合后立即 true,触发一次"挂载即进入"动画
    var mounted by remember { mutableStateOf(false) }
    // Keyed on Unit, this runs once per card instance, right after its first composition. That
    // makes alpha animate from 0 to 1 instead of starting fully visible.
    LaunchedEffect(Unit) { mounted = true }

    // Exiting wins over everything and targets 0. Otherwise alpha is 0 on the first frame and 1
    // once mounted.
    val targetAlpha = if (isExiting) 0f else (if (mounted) 1f else 0f)
    // While not exiting, the target is 10dp, which is also the starting value, so entry fades in
    // without moving. Exiting animates from 10dp to -6dp, a 16dp rise.
    val targetOffset = if (isExiting) (-6).dp else 10.dp

    val animDuration = if (isExiting) TipExitMs else TipEnterMs
    // Entry is staggered by position: the third card (index 2) waits 120ms and finishes at 120+260
    // = 380ms. Exit has no delay, so all cards fade out together in 180ms.
    val animDelay = if (isExiting) 0 else index * TipStaggerMs

    val cardAlpha by animateFloatAsState(
        targetValue = targetAlpha,
        animationSpec = tween(durationMillis = animDuration, delayMillis = animDelay, easing = EaseOut),
        label = "tipAlpha$index",
    )
    val cardOffset by animateDpAsState(
        targetValue = targetOffset,
        animationSpec = tween(durationMillis = animDuration, delayMillis = animDelay, easing = EaseOut),
        label = "tipOffset$index",
    )

    // Offset and alpha are applied before the padding and shadow, so the whole card, shadow
    // included, moves and fades. The 10dp bottom padding comes before the shadow and background,
    // leaving a gap outside the card surface.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .offset(y = cardOffset)
            .alpha(cardAlpha)
            .padding(bottom = 10.dp)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft,
            )
            .background(
                color = colors.card,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
            )
            .padding(
                start = AppDimensions.spacingLg,
                top = 14.dp,
                end = AppDimensions.spacingLg,
                bottom = 14.dp,
            ),
    ) {
        // iconBg 圆角矩形:宽 36 高 40 圆角 18,backgroundColor = parseHexColor(tip.iconBg)
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .width(36.dp)
                .height(40.dp)
                .background(
                    color = parseHexColor(tip.iconBg),
                    shape = RoundedCornerShape(18.dp),
                ),
        ) {
            // The icon is drawn as text at 17sp, so tip.icon is shown as its characters, centred
            // in the tinted pill.
            Text(
                text = tip.icon,
                fontSize = 17.sp,
            )
        }
        // 提示文字:占满剩余宽度,13sp 次要文字色
        Text(
            text = tip.text,
            color = colors.textSecondary,
            fontSize = 13.sp,
            lineHeight = 20.sp,
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingMd),
        )
    }
}

// 场景照片名 → drawable 资源,未知名称返回 0
private fun loadingImageRes(name: String): Int = when (name) {
    "sunrise_loading_1" -> R.drawable.sunrise_loading_1
    "sunrise_loading_2" -> R.drawable.sunrise_loading_2
    "sunrise_loading_3" -> R.drawable.sunrise_loading_3
    "sunset_loading_1" -> R.drawable.sunset_loading_1
    "sunset_loading_2" -> R.drawable.sunset_loading_2
    "sunset_loading_3" -> R.drawable.sunset_loading_3
    else -> 0
}

/**
 * Design-time preview only; it wraps the view in the app theme so AppTheme.colors resolves.
 */
@Composable
@Preview(showBackground = true)
private fun HomeLoadingViewPreview() {
    // With all defaults, this renders sunset mode, carousel group 0 and stage 0, and the entry
    // animation settles once the 80ms delay passes.
    SnapwhenTheme {
        HomeLoadingView()
    }
}
