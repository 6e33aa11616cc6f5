/*
 * Part of the stand-in server (see StubServer.kt): the object-storage (COS) endpoint that the app
 * PUTs prediction photos to, over HTTPS on 127.0.0.1 with a certificate made at start (okhttp-tls).
 * A PUT needs the session token of an unexpired STS credential the API issued for that object key.
 * The JVM that runs the app must trust [certificate] (the tests install it as their trust store).
 */
package com.jaltara.snapwhen.stubserver

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class CosServer {
    val certificate: HeldCertificate = HeldCertificate.Builder()
        .commonName("127.0.0.1")
        .addSubjectAlternativeName(InetAddress.getByName("127.0.0.1").hostAddress)
        .addSubjectAlternativeName("localhost")
        .build()

    class Grant(val objectKey: String, val expiresAtMs: Long)

    /** session token → what it may write */
    private val grants = ConcurrentHashMap<String, Grant>()
    /** object key → bytes written */
    val objects = ConcurrentHashMap<String, ByteArray>()

    private val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        httpsConfigurator = HttpsConfigurator(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext())
        executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-cos").apply { isDaemon = true } }
        createContext("/") { ex ->
            try {
                val key = ex.requestURI.rawPath.trimStart('/')
                val grant = grants[ex.requestHeaders.getFirst("x-cos-security-token").orEmpty()]
                val status = when {
                    ex.requestMethod != "PUT" -> 405
                    ex.requestHeaders.getFirst("Authorization").isNullOrBlank() -> 403
                    grant == null || grant.objectKey != key || grant.expiresAtMs < System.currentTimeMillis() -> 403
                    else -> { objects[key] = ex.requestBody.readBytes(); 200 }
                }
                ex.sendResponseHeaders(status, -1)
            } finally {
                ex.close()
            }
        }
    }

    val endpoint: String get() = "https://127.0.0.1:${https.address.port}"

    fun start() = https.start()

    fun grant(sessionToken: String, objectKey: String, ttlMs: Long) {
        grants[sessionToken] = Grant(objectKey, System.currentTimeMillis() + ttlMs)
    }
}
