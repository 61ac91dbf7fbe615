/*
 * STAND-IN, not part of the app: a small HTTP server on this machine that plays the licence server
 * ("mothership") and the customers' web services (API 7 and 8 under /c/<customer>/ws/MsmService.asmx/,
 * API 9 under /c/<customer>/api/version9/). Its customers and licences come from
 * stubs/data/customers.json; each release's web-service methods are installed by Api7Service.kt,
 * Api8Service.kt and Api9Service.kt beside this file.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI

class StubServer(
    port: Int = 0,
    private val mothershipPath: String = "/Mothership.asmx/",
    dataFile: File = File("stubs/data/customers.json"),
) : Closeable {
    class Customer(val number: Int, val api: Int, val address: String?)

    /** One request: the path (without query), the groups the route's pattern captured, the JSON body. */
    class Call(val path: String, val groups: List<String>, val body: JsonObject, val headers: Map<String, String>,
               val bytes: ByteArray = ByteArray(0)) {
        fun string(key: String): String? = body.get(key)?.takeUnless { it.isJsonNull }?.asString
        fun int(key: String): Int? = body.get(key)?.takeUnless { it.isJsonNull }?.asInt
    }

    class Reply(val status: Int, val json: String, val bytes: ByteArray = json.toByteArray(), val headers: Map<String, String> = emptyMap())

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val routes = mutableListOf<Pair<Regex, (Call) -> Reply>>()
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    val licences: Set<String> = data.getAsJsonArray("licences").map { it.asString }.toSet()
    val customers: Map<Int, Customer> = data.getAsJsonArray("customers").associate {
        val c = it.asJsonObject
        c.get("number").asInt to Customer(c.get("number").asInt, c.get("api").asInt, c.get("address")?.asString)
    }
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://localhost:$port/"
    /** Every request's path, in order, so tests can tell which calls were made. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        server.createContext("/") { exchange -> serve(exchange) }
        installMothership()
    }

    /** Handles POSTs whose path matches [pattern] (a regex over the whole path). */
    fun route(pattern: String, handler: (Call) -> Reply) {
        routes += Regex(pattern) to handler
    }

    fun start(): StubServer = apply { server.start() }

    override fun close() = server.stop(0)

    fun webServiceAddress(customer: Customer): String =
        customer.address ?: if (customer.api >= 9) "${baseUrl}c/${customer.number}/api/"
        else "${baseUrl}c/${customer.number}/ws/MsmService.asmx"

    private fun installMothership() {
        route("${Regex.escape(mothershipPath)}GetWebServiceAddress") { call ->
            val licence = call.string("licenceId")
            val customer = licence?.takeIf { it in licences }?.substringBefore('.')?.toIntOrNull()?.let(customers::get)
            if (customer == null) legacy("", resultCode = NO_CUSTOMER) else legacy(webServiceAddress(customer))
        }
        route("/c/(\\d+)/ws/JsonWebServiceConfiguration.asmx/GetWebServiceAddress") { call ->
            val customer = customers[call.groups[0].toInt()] ?: return@route legacy(null, resultCode = NO_CUSTOMER)
            legacy(mapOf("WebServiceAddress" to webServiceAddress(customer), "Release" to customer.api))
        }
        route("/c/(\\d+)/api/GetApiVersion") { call ->
            val customer = customers[call.groups[0].toInt()] ?: return@route Reply(400, """{"ResultCode":$NO_CUSTOMER}""")
            json(mapOf("ApiVersion" to customer.api))
        }
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests += path
        val reply = try {
            val raw = exchange.requestBody.readBytes()
            val text = raw.decodeToString()
            // PUT bodies are raw file bytes, a web page's form (SSO) is no JSON: their handlers read the bytes
            val body = if (text.isBlank() || !text.trimStart().startsWith("{")) JsonObject() else JsonParser.parseString(text).asJsonObject
            val headers = exchange.requestHeaders.mapValues { it.value.firstOrNull().orEmpty() }
            routes.firstNotNullOfOrNull { (pattern, handler) ->
                pattern.matchEntire(path)?.let { handler(Call(path, it.groupValues.drop(1), body, headers, raw)) }
            } ?: Reply(404, """{"Message":"No method $path"}""")
        } catch (e: Exception) {
            Reply(500, """{"Message":${Gson().toJson(e.toString())}}""")
        }
        val bytes = reply.bytes
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val OK = 0
        const val NO_CUSTOMER = 17

        /**
         * A server on the port of the app's mothership setting (e.g. "http://localhost:8089/Mothership.asmx/").
         * Test runs side by side take turns at that port: this waits until it is free.
         */
        fun forMothership(mothershipUrl: String): StubServer {
            val uri = URI(mothershipUrl)
            val until = System.nanoTime() + 120_000_000_000L
            while (true) {
                try {
                    return StubServer(uri.port, uri.path)
                } catch (e: java.net.BindException) {
                    if (System.nanoTime() > until) throw e
                    Thread.sleep(100)
                }
            }
        }

        /** The API 7/8 ("old") reply: {"d":{"__type":"","Value":…,"ErrorMessage":"","ResultCode":…}}. */
        fun legacy(value: Any?, resultCode: Int = OK, errorMessage: String = ""): Reply =
            json(mapOf("d" to mapOf("__type" to "", "Value" to value, "ErrorMessage" to errorMessage, "ResultCode" to resultCode)))

        fun json(value: Any?): Reply = Reply(200, Gson().newBuilder().serializeNulls().create().toJson(value))
    }
}
