// Stands in for the app's ad-config server and the MLN ad server, on 127.0.0.1 (JDK HttpServer).
// Serves the files under root by URL path (missing file: 404) and counts every request per path.
// In served .json files the token {{base}} becomes this server's base URL "http://127.0.0.1:<port>".
// port 0 (default) picks a free port; runs use a fixed one (e.g. 8089) that the app's config URL names.
package com.obdaro.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class LocalHttpServer @JvmOverloads constructor(private val root: File, private val port: Int = 0) {
    private var server: HttpServer? = null
    private val _requests = Collections.synchronizedList(mutableListOf<String>())

    /** Request paths, in order of arrival. */
    val requests: List<String> get() = synchronized(_requests) { _requests.toList() }

    private val base: String get() = "http://127.0.0.1:${server!!.address.port}"

    fun start(): LocalHttpServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            _requests.add(path)
            val file = File(root, path.trimStart('/'))
            var body = if (file.isFile && file.canonicalPath.startsWith(root.canonicalPath)) file.readBytes() else null
            if (body != null && file.name.endsWith(".json")) {
                body = String(body).replace("{{base}}", base).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
            }
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> body?.let { out.write(it) } }
        }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun url(path: String): String = "$base/${path.trimStart('/')}"

    fun hits(path: String): Int = requests.count { it == "/" + path.trimStart('/') }
}
