/*
 * Part of the stand-in server (see StubServer.kt): the standalone start. Prints the address to
 * point the app at and, as they are issued, every SMS code.
 */
package com.jaltara.snapwhen.stubserver

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("stub.port")?.toIntOrNull() ?: 0
    val server = StubServer(port).start()
    println("[stub-server] listening on ${server.baseUrl}")
    println("[stub-server] point the app at it with -Dsnapwhen.server.url=${server.baseUrl}")
    Thread.currentThread().join()
}
