/*
 * Stand-in for the AMap (高德) Android map SDK, package com.amap.api.maps: not the vendor's SDK, which
 * is not served by a public registry. Only the members the app calls, written from its callers: the
 * privacy switches, a map view that keeps its camera, UI settings and markers and draws a plain
 * placeholder (no tiles are fetched or rendered), and the camera-update factory.
 */
package com.amap.api.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

object MapsInitializer {
    @Volatile var privacyShown = false
        private set
    @Volatile var privacyAgreed = false
        private set

    @JvmStatic
    fun updatePrivacyShow(context: Context, isContains: Boolean, isShow: Boolean) {
        privacyShown = isContains && isShow
    }

    @JvmStatic
    fun updatePrivacyAgree(context: Context, isAgree: Boolean) {
        privacyAgreed = isAgree
    }
}

/** A camera move: the target and zoom level it sets. */
class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdate(latLng, zoom)
}

class UiSettings {
    var isMyLocationButtonEnabled: Boolean = true
    var isZoomControlsEnabled: Boolean = true
    var isScaleControlsEnabled: Boolean = false
    var isCompassEnabled: Boolean = false
}

/** The map controller: camera state and the markers on the map. */
class AMap internal constructor(private val view: View) {
    fun interface OnMapLoadedListener {
        fun onMapLoaded()
    }

    val uiSettings = UiSettings()
    var cameraTarget: LatLng? = null
        private set
    var cameraZoom: Float = 10f
        private set
    private val markerList = mutableListOf<Marker>()
    val markers: List<Marker> get() = markerList.toList()

    fun moveCamera(update: CameraUpdate) {
        cameraTarget = update.target
        cameraZoom = update.zoom
        view.invalidate()
    }

    /** No animation is drawn: the camera takes its end state at once. */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options) { markerList.remove(it); view.invalidate() }
        markerList += marker
        view.invalidate()
        return marker
    }

    fun clear() {
        markerList.clear()
        view.invalidate()
    }

    /** The placeholder has nothing to load, so the listener is told at once. */
    fun setOnMapLoadedListener(listener: OnMapLoadedListener?) {
        listener?.onMapLoaded()
    }
}

/** Map view: a plain surface with one dot per marker placed around the camera target. */
class TextureMapView(context: Context) : View(context) {
    val map = AMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var created = false
        private set
    var resumed = false
        private set

    fun onCreate(savedInstanceState: Bundle?) { created = true }
    fun onResume() { resumed = true }
    fun onPause() { resumed = false }
    fun onDestroy() { created = false; map.clear() }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE4))
        val center = map.cameraTarget ?: return
        // 2^zoom px per degree around the centre keeps nearby markers apart at street zooms.
        val scale = Math.pow(2.0, map.cameraZoom.toDouble()).toFloat() / 64f
        paint.color = Color.rgb(0xE7, 0x4C, 0x5E)
        for (m in map.markers) {
            val p = m.position
            val x = width / 2f + ((p.longitude - center.longitude) * scale).toFloat()
            val y = height / 2f - ((p.latitude - center.latitude) * scale).toFloat()
            canvas.drawCircle(x, y, 12f, paint)
        }
    }
}
