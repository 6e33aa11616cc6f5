/*
 * Part of the stand-in server (see StubServer.kt): POST /api/feature/track, the app's feature
 * tracking. Each event (feature code, share source, the signed-in user if any) is kept in memory.
 */
package com.jaltara.snapwhen.stubserver

import java.util.concurrent.CopyOnWriteArrayList

class TrackApi(private val server: StubServer) {
    class Event(val featureCode: String, val shareSource: String?, val userId: Long?)

    val events = CopyOnWriteArrayList<Event>()

    fun register() {
        server.route("POST", "/api/feature/track") { c ->
            events += Event(c.need("featureCode"), c.str("shareSource"), c.userOrNull?.id)
            Reply.ok()
        }
    }
}
