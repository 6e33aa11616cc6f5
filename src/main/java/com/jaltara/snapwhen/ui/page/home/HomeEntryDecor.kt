/*
 * Draws the home page's hero header: a gradient panel with rounded bottom corners, holding an
 * animated sky scene with text, a mode toggle and an optional banner on top. HeroSection picks the
 * sunrise or sunset backdrop from predictMode and places HeroCopy over it in one Box; each
 * backdrop stacks atmosphere, horizon, clouds, mist, mountains, sun and birds, and later children
 * paint over earlier ones. Every animated piece runs its own infinite transition, timed by
 * HeroMotionConfig and colored by HeroPaletteConfig lists read by index. Vector shapes are
 * SVG-like path strings, which svgPath parses and which are drawn in dp units, either through
 * drawSvgPath or through MountainLayer's own transform.
 */
package com.jaltara.snapwhen.ui.page.home

import android.graphics.BlurMaskFilter
import android.graphics.Paint
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.component.MidAutumnBanner
import com.jaltara.snapwhen.ui.component.PredictModeToggle
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.HeroMotionConfig
import com.jaltara.snapwhen.ui.theme.HeroTheme

import com.jaltara.snapwhen.ui.theme.HeroPaletteConfig
import com.jaltara.snapwhen.ui.theme.HeroThemeConfig
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * These constants are plain dp counts, turned into Dp with .dp where they are used; HERO_HEIGHT is
 * public, and HeroSection uses it to fix the panel height.
 */
private const val HERO_PAD_TOP = 56f
private const val HERO_PAD_BOTTOM = 24f
const val HERO_HEIGHT = 248f
private const val SUN_SIZE = 150f
private const val SUN_TOP_OFFSET = 9f
/**
 * Matches the bottom edge of each mountain layer after its vertical translate, so the nearest
 * ridge ends exactly at the canvas bottom.
 */
private const val MOUNTAIN_BOX_HEIGHT = 90f
/**
 * A 1.1 ratio makes the mountain viewport 10% wider than the canvas, so the ridges overhang both
 * sides by 5%.
 */
private const val MOUNTAIN_BOX_WIDTH_RATIO = 1.1f

@Composable
fun HeroSection(
    predictMode: String,
    theme: HeroThemeConfig,
    sunriseEnabled: Boolean,
    midAutumnText: String,
    midAutumnHighlight: String,
    onModeChange: (String) -> Unit,
    onMidAutumnClick: () -> Unit
) {
    // Only the bottom corners are rounded, so the panel's top edge stays square.
    val shape = RoundedCornerShape(0.dp, 0.dp, 28.dp, 28.dp)
    // Any mode string other than "sunrise" gets the sunset backdrop.
    val isSunrise = predictMode == "sunrise"
    // softShadow comes before clip, so the blurred shadow can spread outside the rounded shape.
    // The gradient comes after clip, so it follows the rounded corners.
    val heroModifier = Modifier
        .fillMaxWidth()
        .height(HERO_HEIGHT.dp)
        .softShadow(
            ComponentShadows.panel,
            shape,
            blurRadius = 12.dp,
            offsetY = 4.dp
        )
        .clip(shape)
        .angledGradientBackground(168f, theme.gradient, shape)

    // The backdrop is declared first, so HeroCopy paints above the whole scene.
    Box(heroModifier, contentAlignment = Alignment.TopStart) {
        if (isSunrise) {
            HeroSunriseBackdrop(theme.palette, theme.motion)
        } else {
            HeroSunsetBackdrop(theme.palette, theme.motion)
        }
        HeroCopy(
            predictMode = predictMode,
            theme = theme,
            sunriseEnabled = sunriseEnabled,
            midAutumnText = midAutumnText,
            midAutumnHighlight = midAutumnHighlight,
            onModeChange = onModeChange,
            onMidAutumnClick = onMidAutumnClick
        )
    }
}

@Composable
private fun HeroCopy(
    predictMode: String,
    theme: HeroThemeConfig,
    sunriseEnabled: Boolean,
    midAutumnText: String,
    midAutumnHighlight: String,
    onModeChange: (String) -> Unit,
    onMidAutumnClick: () -> Unit
) {
    // Badge pill: background, then border, then padding, so the padding sits inside the outline.
    val pillShape = RoundedCornerShape(AppDimensions.radiusFull)
    Column(
        Modifier
            .fillMaxWidth()
            .padding(
                start = 22.dp,
                top = HERO_PAD_TOP.dp,
                end = 22.dp,
                bottom = HERO_PAD_BOTTOM.dp
            )
    ) {
        Row(
            Modifier
                .background(ComponentScrim.white18, pillShape)
                .border(1.dp, ComponentScrim.white32, pillShape)
                .padding(start = 13.dp, top = 4.dp, end = 13.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(theme.badgeEmoji, fontSize = 12.sp)
            Text(
                theme.badgeText,
                color = Color.White,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 5.dp)
            )
        }
        // Shadow takes pixel offsets and blur radii, unlike the sp sizes, so the dp values are
        // converted with the current density.
        val density = LocalDensity.current
        Text(
            theme.title,
            style = TextStyle(
                color = Color.White,
                fontSize = 31.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
                shadow = Shadow(
                    color = ComponentShadows.heroTitleShadow,
                    offset = Offset(0f, with(density) { 2.dp.toPx() }),
                    blurRadius = with(density) { 14.dp.toPx() }
                ),
                lineHeight = 38.sp
            ),
            modifier = Modifier.padding(top = 12.dp)
        )
        Text(
            theme.subtitle,
            style = TextStyle(
                color = ComponentScrim.white92,
                fontSize = 12.5.sp,
                letterSpacing = 0.5.sp,
                shadow = Shadow(
                    color = ComponentShadows.heroSubtitleShadow,
                    offset = Offset(0f, with(density) { 1.dp.toPx() }),
                    blurRadius = with(density) { 8.dp.toPx() }
                )
            ),
            modifier = Modifier.padding(top = 4.dp)
        )
        // The toggle reports the chosen mode through onModeChange. The caller then decides the
        // next predictMode, and with it which backdrop HeroSection draws.
        PredictModeToggle(
            predictMode,
            Modifier.padding(top = 15.dp),
            "hero",
            sunriseEnabled,
            onModeChange
        )
        // An empty string hides the banner entirely; the sunrise preview relies on this.
        if (midAutumnText.isNotEmpty()) {
            MidAutumnBanner(
                midAutumnText,
                Modifier.padding(top = 12.dp),
                midAutumnHighlight,
                "hero",
                "sunset",
                onMidAutumnClick
            )
        }
    }
}

@Composable
private fun androidx.compose.foundation.layout.BoxScope.HeroSunsetBackdrop(
    palette: HeroPaletteConfig,
    motion: HeroMotionConfig
) {
    // One drift value is shared by all three clouds, so they slide together by the same amount.
    val drift = rememberDrift(motion.cloudDriftMs, motion.driftFrom, motion.driftTo)
    // The atmosphere fills the whole hero, and a 100dp horizon strip sits on top of it at the
    // bottom.
    Spacer(Modifier.matchParentSize().atmosphereBackground(palette.atmosphereGradient))
    Spacer(
        Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .height(100.dp)
            .bottomUpGradient(palette.horizonGradient)
    )

    // Positions are dp from the top-left; a negative x pushes a cloud partly past the left edge.
    // cloudColors needs at least three entries.
    CloudBar(-40f, 106f, 210.dp, 46.dp, 23.dp, palette.cloudColors[0], drift)
    CloudBar(120f, 122f, 250.dp, 52.dp, 26.dp, palette.cloudColors[1], drift)
    CloudBar(70f, 88f, 130.dp, 30.dp, 15.dp, palette.cloudColors[2], drift)

    MountainLayer(palette.mountainColors)
    // The sun is anchored 26dp in from the right edge; the sunrise scene uses 18dp.
    SunDisc(Modifier.align(Alignment.TopEnd).offset(x = (-26).dp, y = SUN_TOP_OFFSET.dp), palette, motion)

    // All birds share the flap timing, flap scale and bob height. Each bird reads its own
    // birdBobMs entry, so this scene needs three, and start delays of 0, 1000 and 500 ms stagger
    // the birds.
    val flap = motion.birdFlapMs
    val scale = motion.birdFlapScaleY
    val off = motion.birdBobOffset
    // Each path is two quadratic arcs forming a wing "M" shape. Its coordinates are in dp, because
    // drawSvgPath scales by density.
    FlappingBird(
        Modifier.align(Alignment.TopStart).offset(46.dp, 89.dp), "M0,7.5 Q7.5,0 15,7.5 Q22.5,0 30,7.5",
        28.dp, 14.dp, 2.2.dp, palette.birdStroke, motion.birdBobMs[0], flap, scale, off, 0
    )
    FlappingBird(
        Modifier.align(Alignment.TopStart).offset(104.dp, 110.dp), "M0,6 Q6,0 12,6 Q18,0 24,6",
        22.dp, 11.dp, 2.2.dp, palette.birdStroke, motion.birdBobMs[1], flap, scale, off, 1000
    )
    FlappingBird(
        Modifier.align(Alignment.TopStart).offset(150.dp, 79.dp), "M0,7 Q7,0 14,7 Q21,0 28,7",
        26.dp, 13.dp, 2.2.dp, palette.birdStroke, motion.birdBobMs[2], flap, scale, off, 500
    )
}

@Composable
private fun androidx.compose.foundation.layout.BoxScope.HeroSunriseBackdrop(
    palette: HeroPaletteConfig,
    motion: HeroMotionConfig
) {
    // Clouds and mist move over the same range with separate durations, so the two layers drift at
    // different speeds.
    val cloudDrift = rememberDrift(motion.cloudDriftMs, motion.driftFrom, motion.driftTo)
    val mistDrift = rememberDrift(motion.mistDriftMs, motion.driftFrom, motion.driftTo)

    Spacer(Modifier.matchParentSize().atmosphereBackground(palette.atmosphereGradient))
    Spacer(
        Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .height(100.dp)
            .bottomUpGradient(palette.horizonGradient)
    )

    CloudBar(-50f, 126f, 230.dp, 34.dp, 17.dp, palette.cloudColors[0], cloudDrift)
    CloudBar(110f, 154f, 260.dp, 28.dp, 14.dp, palette.cloudColors[1], cloudDrift)
    CloudBar(60f, 106f, 150.dp, 22.dp, 11.dp, palette.cloudColors[2], cloudDrift)

    // mistColors needs at least two entries.
    MistBar(-40f, 164f, 250.dp, 20.dp, 10.dp, palette.mistColors[0], mistDrift)
    MistBar(120f, 193f, 200.dp, 15.dp, 8.dp, palette.mistColors[1], mistDrift)

    MountainLayer(palette.mountainColors)

    // The star path spans 0 to 16 on both axes, which fills this 16dp canvas exactly.
    Canvas(
        Modifier
            .align(Alignment.TopStart)
            .offset(64.dp, 56.dp)
            .size(16.dp)
            .morningStarAnimation(motion)
    ) {
        // A stroke width of 0 makes drawSvgPath fill the star shape instead of outlining it.
        drawSvgPath("M8 0 L9.6 6.4 L16 8 L9.6 9.6 L8 16 L6.4 9.6 L0 8 L6.4 6.4 Z", ComponentPalette.morningStar, 0f)
    }

    SunDisc(Modifier.align(Alignment.TopEnd).offset(x = (-18).dp, y = SUN_TOP_OFFSET.dp), palette, motion)

    val flap = motion.birdFlapMs
    val scale = motion.birdFlapScaleY
    val off = motion.birdBobOffset
    // The sunrise scene draws two birds, so only birdBobMs[0] and [1] are read.
    FlappingBird(
        Modifier.align(Alignment.TopStart).offset(46.dp, 89.dp), "M0,6 Q6,0 12,6 Q18,0 24,6",
        22.dp, 11.dp, 2.2.dp, palette.birdStroke, motion.birdBobMs[0], flap, scale, off, 200
    )
    FlappingBird(
        Modifier.align(Alignment.TopStart).offset(104.dp, 110.dp), "M0,5 Q5,0 10,5 Q15,0 20,5",
        18.dp, 9.dp, 2.dp, palette.birdStroke, motion.birdBobMs[1], flap, scale, off, 1000
    )
}

@Composable
private fun SunDisc(modifier: Modifier, p: HeroPaletteConfig, m: HeroMotionConfig) {
    // One transition drives three values. Corona scale and alpha share coronaPulseMs and reverse
    // mode, so they grow and brighten together.
    val transition = rememberInfiniteTransition(label = "sunDisc")
    // This uses the default restart mode. Because 360 degrees looks the same as 0, the rays turn
    // continuously without a visible jump.
    val rayAngle by transition.animateFloat(
        0f, 360f,
        infiniteRepeatable(tween(m.raySpinMs, easing = LinearEasing)),
        label = "raysAngle"
    )
    val coronaScale by transition.animateFloat(
        0.92f, 1.12f,
        infiniteRepeatable(
            tween(m.coronaPulseMs, easing = FastOutSlowInEasing),
            RepeatMode.Reverse
        ),
        label = "coronaScale"
    )
    val coronaAlpha by transition.animateFloat(
        0.85f, 1f,
        infiniteRepeatable(
            tween(m.coronaPulseMs, easing = FastOutSlowInEasing),
            RepeatMode.Reverse
        ),
        label = "coronaAlpha"
    )

    // Layers from back to front: the pulsing blurred corona, a fixed 96dp corona, the rotating
    // rays, and the 60dp sun core with its glow.
    Box(modifier.size(SUN_SIZE.dp), contentAlignment = Alignment.Center) {
        // Scale and alpha are applied in graphicsLayer, so the pulse repaints without new layout.
        Box(
            Modifier
                .size(SUN_SIZE.dp)
                .graphicsLayer { scaleX = coronaScale; scaleY = coronaScale; alpha = coronaAlpha }
                .blur(8.dp)
                .radialFill(p.coronaGradient, Offset(0.5f, 0.5f))
        )
        Box(Modifier.size(96.dp).radialFill(p.coronaGradient, Offset(0.5f, 0.5f)))
        // rotationZ turns around the layer's center by default, which is the sun center, so the
        // rays spin in place.
        Canvas(
            Modifier
                .size(SUN_SIZE.dp)
                .graphicsLayer { rotationZ = rayAngle; alpha = m.rayOpacity }
        ) { drawSunRays(p.rayGradient) }
        // softShadow draws before radialFill, so the glow sits behind the core. The gradient
        // center at (0.38, 0.34) puts the bright spot up and to the left.
        Box(
            Modifier
                .size(60.dp)
                .softShadow(p.sunShadow, CircleShape, blurRadius = 46.dp)
                .radialFill(p.sunGradient, Offset(0.38f, 0.34f))
        )
    }
}

// Twelve rays around the center, every other one drawn fainter.
private fun DrawScope.drawSunRays(gradient: List<Pair<Color, Float>>) {
    // Rays start at the canvas center and reach 54dp up. In the 150dp sun canvas the radius is
    // 75dp, so the rays stay inside it.
    val cx = size.width / 2f
    val cy = size.height / 2f
    val rayW = 2.5.dp.toPx()
    val rayH = 54.dp.toPx()
    // Palette stops are Color-to-offset pairs, and Brush expects offset-to-color, hence the swap.
    // Every ray uses this one brush, and each rotate turns the gradient along with its ray.
    val brush = Brush.linearGradient(
        colorStops = *gradient.map { (color, stop) -> stop to color }.toTypedArray(),
        start = Offset(cx, cy),
        end = Offset(cx, cy - rayH)
    )
    // 12 rays times 30 degrees covers the full 360; odd indices get 0.55 alpha.
    for (i in 0 until 12) {
        rotate(i * 30f, Offset(cx, cy)) {
            drawRoundRect(
                brush = brush,
                topLeft = Offset(cx - rayW / 2f, cy - rayH),
                size = Size(rayW, rayH),
                cornerRadius = CornerRadius(2.dp.toPx()),
                alpha = if (i % 2 == 1) 0.55f else 1f
            )
        }
    }
}

@Composable
private fun androidx.compose.foundation.layout.BoxScope.MountainLayer(colors: List<Color>) {
    Canvas(
        Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .height(MOUNTAIN_BOX_HEIGHT.dp)
    ) {
        val density = this.density
        val viewportW = size.width / density
        // Paths are drawn in a viewport wider than the box, shifted left to stay centered.
        val xShift = -(MOUNTAIN_BOX_WIDTH_RATIO - 1f) / 2f * viewportW
        // The paths are 420 units wide and are stretched to span the wider viewport.
        val pathScaleX = viewportW * MOUNTAIN_BOX_WIDTH_RATIO / 420f
        // Inside this transform, vertical offsets and path y coordinates are in dp. Each layer's bottom
        // lands at 90 (80 + 10, 60 + 30, 40 + 50), matching MOUNTAIN_BOX_HEIGHT. colors[0], at 0.6
        // alpha, is drawn first and sits farthest back, and colors[2] is in front, so colors needs
        // at least three entries.
        withTransform({
            // Transforms compose from the outside in, so a path x maps to density * (xShift +
            // pathScaleX * x). For a 360dp wide canvas, xShift = -18 and pathScaleX ≈ 0.943, so
            // path x 0 lands at -18dp and x 420 at 378dp.
            scale(density, density, Offset.Zero)
            translate(xShift, 0f)
            scale(pathScaleX, 1f, Offset.Zero)
        }) {
            // Vertical offsets are dp, because the y axis is scaled only by density.
            translate(0f, 10f) {
                drawPath(svgPath("M0,80 L0,50 Q40,30 80,40 Q120,20 180,35 Q240,15 300,30 Q360,20 420,45 L420,80 Z"), colors[0], alpha = 0.6f)
            }
            translate(0f, 30f) {
                drawPath(svgPath("M0,60 L0,35 Q50,20 100,30 Q150,10 220,25 Q280,5 340,20 Q390,15 420,30 L420,60 Z"), colors[1])
            }
            translate(0f, 50f) {
                drawPath(svgPath("M0,40 L0,20 Q60,5 120,15 Q180,0 260,12 Q340,5 420,18 L420,40 Z"), colors[2])
            }
        }
    }
}

@Composable
private fun FlappingBird(
    modifier: Modifier,
    path: String,
    w: Dp,
    h: Dp,
    stroke: Dp,
    color: Color,
    bobMs: Int,
    flapMs: Int,
    flapScaleY: Float,
    bobOffsetVp: Float,
    delayMs: Int
) {
    // Bob and flap share delayMs as a start offset, so a bird stays still until its delay has
    // passed.
    val transition = rememberInfiniteTransition(label = "bird")
    // The value runs from 0 to a negative height, so the bird rises and then falls back.
    val bob by transition.animateFloat(
        0f, -bobOffsetVp,
        infiniteRepeatable(
            tween(bobMs, easing = FastOutSlowInEasing), RepeatMode.Reverse,
            StartOffset(delayMs)
        ),
        label = "bob"
    )
    // Each half-cycle lasts flapMs / 2, so one down-and-up flap takes flapMs; for example, 800
    // gives 400 ms each way.
    val wingScaleY by transition.animateFloat(
        1f, flapScaleY,
        infiniteRepeatable(
            tween(flapMs / 2, easing = FastOutSlowInEasing), RepeatMode.Reverse,
            StartOffset(delayMs)
        ),
        label = "wingScaleY"
    )
    Canvas(
        modifier
            .size(w, h)
            .graphicsLayer {
                // bob is in dp, and multiplying by the layer's density turns it into pixels.
                // scaleY squashes the wing arc around the canvas center.
                translationY = bob * density
                scaleY = wingScaleY
            }
    ) { drawSvgPath(path, color, stroke.value) }
}

@Composable
private fun Modifier.morningStarAnimation(m: HeroMotionConfig): Modifier {
    // Scale and alpha each take morningStarMs / 2 per direction, so the star swells and brightens
    // over one full morningStarMs cycle.
    val transition = rememberInfiniteTransition(label = "morningStar")
    val scale by transition.animateFloat(
        0.8f, 1.1f,
        infiniteRepeatable(
            tween(m.morningStarMs / 2, easing = FastOutSlowInEasing), RepeatMode.Reverse
        ),
        label = "starScale"
    )
    val alpha by transition.animateFloat(
        0.25f, 0.95f,
        infiniteRepeatable(
            tween(m.morningStarMs / 2, easing = FastOutSlowInEasing), RepeatMode.Reverse
        ),
        label = "starAlpha"
    )
    // This is a composable extension, so it can only be called during composition, as the sunrise
    // Canvas modifier does.
    return this.graphicsLayer { scaleX = scale; scaleY = scale; this.alpha = alpha }
}

@Composable
private fun androidx.compose.foundation.layout.BoxScope.CloudBar(
    xVp: Float,
    yVp: Float,
    w: Dp,
    h: Dp,
    radius: Dp,
    color: Color,
    driftVp: Float
) {
    // The drift is applied as a graphicsLayer translation, which moves only the drawing, not the
    // layout slot. blur comes before background, so the rounded fill itself is blurred.
    Spacer(
        Modifier
            .align(Alignment.TopStart)
            .offset(xVp.dp, yVp.dp)
            .size(w, h)
            .graphicsLayer { translationX = driftVp * density }
            .blur(9.dp)
            .background(color, RoundedCornerShape(radius))
    )
}

@Composable
private fun androidx.compose.foundation.layout.BoxScope.MistBar(
    xVp: Float,
    yVp: Float,
    w: Dp,
    h: Dp,
    radius: Dp,
    color: Color,
    driftVp: Float
) {
    // Built like CloudBar, with a slightly smaller 8dp blur.
    Spacer(
        Modifier
            .align(Alignment.TopStart)
            .offset(xVp.dp, yVp.dp)
            .size(w, h)
            .graphicsLayer { translationX = driftVp * density }
            .blur(8.dp)
            .background(color, RoundedCornerShape(radius))
    )
}

@Composable
private fun rememberDrift(durationMs: Int, from: Float, to: Float): Float {
    // Each call creates its own transition. The returned Float is read during composition, so the
    // caller recomposes every frame while it runs.
    val transition = rememberInfiniteTransition(label = "drift")
    val value by transition.animateFloat(
        from, to,
        infiniteRepeatable(
            tween(durationMs, easing = FastOutSlowInEasing), RepeatMode.Reverse
        ),
        label = "driftValue"
    )
    return value
}

// Center is given as a fraction of the size.
private fun Modifier.radialFill(stops: List<Pair<Color, Float>>, center: Offset): Modifier =
    this.drawBehind {
        // The circle is always centered, with a radius of half the shorter side. Only the gradient
        // center moves: in a 60dp box, center (0.38, 0.34) puts the gradient origin at (22.8,
        // 20.4)dp inside a circle centered at 30dp.
        val radius = size.minDimension / 2f
        drawCircle(
            brush = Brush.radialGradient(
                colorStops = *stops.map { (color, stop) -> stop to color }.toTypedArray(),
                center = Offset(size.width * center.x, size.height * center.y),
                radius = radius
            ),
            radius = radius,
            center = Offset(size.width / 2f, size.height / 2f)
        )
    }

private fun Modifier.atmosphereBackground(stops: List<Pair<Color, Float>>): Modifier =
    this.drawBehind {
        // The gradient centers on the bottom middle with a fixed 320dp radius, so the light rises
        // from the horizon whatever the box size.
        drawRect(
            brush = Brush.radialGradient(
                colorStops = *stops.map { (color, stop) -> stop to color }.toTypedArray(),
                center = Offset(size.width / 2f, size.height),
                radius = 320.dp.toPx()
            )
        )
    }

private fun Modifier.bottomUpGradient(stops: List<Pair<Color, Float>>): Modifier =
    this.drawBehind {
        // The first stop sits at the bottom edge and the last at the top.
        drawRect(
            brush = Brush.linearGradient(
                colorStops = *stops.map { (color, stop) -> stop to color }.toTypedArray(),
                start = Offset(0f, size.height),
                end = Offset(0f, 0f)
            )
        )
    }

// Blurred shadow of the shape's outline, drawn on the native canvas.
fun Modifier.softShadow(
    color: Color,
    shape: Shape,
    blurRadius: Dp,
    offsetY: Dp = 0.dp,
    offsetX: Dp = 0.dp
): Modifier = drawBehind {
    // This draws through android.graphics.Paint with a BlurMaskFilter and creates a new Paint on
    // each draw pass; the blur spreads past the outline by about blurPx.
    val shadowColor = color.toArgb()
    val blurPx = blurRadius.toPx()
    val offsetXPx = offsetX.toPx()
    val offsetYPx = offsetY.toPx()

    // The outline is built at the current size and layout direction, so it matches the shape that
    // is later clipped.
    val outline = shape.createOutline(size, layoutDirection, this)
    val shadowPath = asShadowPath(outline)

    val paint = Paint().apply {
        isAntiAlias = true
        this.color = shadowColor
        maskFilter = BlurMaskFilter(blurPx, BlurMaskFilter.Blur.NORMAL)
    }
    drawIntoCanvas { canvas ->
        val nativeCanvas = canvas.nativeCanvas
        // save and restore keep the offset translate from leaking into later drawing on the same
        // canvas.
        nativeCanvas.save()
        nativeCanvas.translate(offsetXPx, offsetYPx)
        nativeCanvas.drawPath(
            shadowPath.asAndroidPath(),
            paint
        )
        nativeCanvas.restore()
    }
}

/**
 * Rectangle and rounded outlines are turned into new paths; a generic outline hands back its own
 * path.
 */
private fun asShadowPath(outline: Outline): Path = when (outline) {
    is Outline.Rectangle -> Path().apply { addRect(outline.rect) }
    is Outline.Rounded -> Path().apply { addRoundRect(outline.roundRect) }
    is Outline.Generic -> outline.path
}

// Path coordinates are in dp; the stroke is drawn if its width is positive, otherwise the path is filled.
private fun DrawScope.drawSvgPath(commands: String, color: Color, strokeWidthVp: Float) {
    // Scaling by density makes path units and the stroke width both count as dp; for example, a
    // 2.2 width becomes 2.2dp.
    val scaleFactor = this.density
    withTransform({ scale(scaleFactor, scaleFactor, Offset.Zero) }) {
        val path = svgPath(commands)
        if (strokeWidthVp > 0f) {
            drawPath(
                path = path,
                color = color,
                style = Stroke(width = strokeWidthVp, cap = StrokeCap.Round)
            )
        } else {
            drawPath(path = path, color = color)
        }
    }
}

// Minimal SVG path parser for M, L, Q and Z commands, absolute and relative.
private fun svgPath(commands: String): Path {
    val path = Path()
    // Tokens are command letters or signed decimals, and commas and spaces are never matched. For
    // example, "M0,7.5 Q7.5,0 15,7.5" yields M, 0, 7.5, Q, 7.5, 0, 15, 7.5: moveTo(0, 7.5), then a
    // curve with control point (7.5, 0) ending at (15, 7.5).
    val tokens = Regex("[MLQZmlqz]|-?\\d*\\.?\\d+")
        .findAll(commands)
        .map { it.value }
        .toList()
    var i = 0
    var x = 0f
    var y = 0f
    var startX = 0f
    var startY = 0f
    // A command followed by too few numbers makes tokens[i + n] throw an index error.
    while (i < tokens.size) {
        when (tokens[i]) {
            "M", "m" -> {
                val dx = tokens[i + 1].toFloat()
                val dy = tokens[i + 2].toFloat()
                x = if (tokens[i] == "m") x + dx else dx
                y = if (tokens[i] == "m") y + dy else dy
                path.moveTo(x, y)
                // The subpath start is recorded so that Z can return the current point to it.
                startX = x
                startY = y
                i += 3
            }

            "L", "l" -> {
                val dx = tokens[i + 1].toFloat()
                val dy = tokens[i + 2].toFloat()
                x = if (tokens[i] == "l") x + dx else dx
                y = if (tokens[i] == "l") y + dy else dy
                path.lineTo(x, y)
                i += 3
            }

            "Q", "q" -> {
                val cx = tokens[i + 1].toFloat()
                val cy = tokens[i + 2].toFloat()
                val dx = tokens[i + 3].toFloat()
                val dy = tokens[i + 4].toFloat()
                // In the relative form, the control point and end point are both offset from the
                // point before the curve, not from each other.
                val controlX = if (tokens[i] == "q") x + cx else cx
                val controlY = if (tokens[i] == "q") y + cy else cy
                x = if (tokens[i] == "q") x + dx else dx
                y = if (tokens[i] == "q") y + dy else dy
                path.quadraticBezierTo(controlX, controlY, x, y)
                i += 5
            }

            "Z", "z" -> {
                path.close()
                // After close, the current point resets to the subpath start, so any relative
                // command that follows measures from there.
                x = startX
                y = startY
                i += 1
            }

            else -> i += 1
        }
    }
    return path
}

/**
 * Sunset preview with the banner shown and sunrise disabled in the toggle.
 */
@Preview
@Composable
private fun HeroSectionPreview() {
    SnapwhenTheme {
        HeroSection(
            predictMode = "sunset",
            theme = HeroTheme.sunset,
            sunriseEnabled = false,
            midAutumnText = "中秋节快乐，月圆人团圆。开启桂花时隙",
            midAutumnHighlight = "月圆人团圆",
            onModeChange = {},
            onMidAutumnClick = {}
        )
    }
}

/**
 * Sunrise preview; the empty banner text hides the banner.
 */
@Preview
@Composable
private fun HeroSectionSunrisePreview() {
    SnapwhenTheme {
        HeroSection(
            predictMode = "sunrise",
            theme = HeroTheme.sunrise,
            sunriseEnabled = true,
            midAutumnText = "",
            midAutumnHighlight = "",
            onModeChange = {},
            onMidAutumnClick = {}
        )
    }
}
