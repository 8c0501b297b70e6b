// Stand-in for the app's backend (a private server that can't be had here). It serves, under /api,
// the endpoints ApiClient calls, computing each answer from the request and its own data file
// (backend-data.json beside it): tokens with their creators, prices and liquidity, wallets with
// their SOL and token balances, and a SOL/USD rate. Started in-process on 127.0.0.1.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

class BackendStandIn(val data: JSONObject = defaultData(), port: Int = 0) {
    /** While false, the upstream data source is down: data endpoints answer 502. */
    @Volatile
    var upstreamOk = true

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/api"

    init {
        server.createContext("/api/") { exchange ->
            val (code, body) = runCatching { route(exchange) }
                .getOrElse { 400 to error(it.message ?: "Bad request") }
            val bytes = body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start(): BackendStandIn = apply { server.start() }

    fun stop() = server.stop(0)

    private val tokens: List<JSONObject>
        get() = data.getJSONArray("tokens").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private val solUsd: Double get() = data.getDouble("solUsd")

    private fun route(exchange: HttpExchange): Pair<Int, JSONObject> {
        val path = exchange.requestURI.path.removePrefix("/api")
        val query = params(exchange.requestURI.rawQuery)
        val keyed = !exchange.requestHeaders.getFirst("x-api-key").isNullOrBlank()
        val segments = path.trim('/').split('/')
        return when {
            path == "/health" -> 200 to JSONObject().put("status", "ok").put("upstreamOk", upstreamOk)
            (path == "/feed" || path.startsWith("/tokens/") || path.startsWith("/wallet/")) && !keyed -> 401 to error("Missing or invalid API key")
            path == "/feed" -> upstream { feed(query["limit"]?.toInt() ?: 20) }
            segments.size == 2 && segments[0] == "tokens" -> upstream { token(segments[1]) }
            path == "/search" -> upstream { search(query) }
            path == "/swap/quote" -> 200 to quote(query["tokenMint"].orEmpty(), query["type"].orEmpty(), query["amount"]!!.toDouble())
            path == "/swap/prepare" && exchange.requestMethod == "POST" ->
                200 to prepare(JSONObject(exchange.requestBody.bufferedReader().readText()))
            segments.size == 3 && segments[0] == "wallet" && segments[2] == "balance" -> 200 to balance(segments[1])
            else -> 404 to error("Not found")
        }
    }

    private fun upstream(answer: () -> Pair<Int, JSONObject>) =
        if (upstreamOk) answer() else 502 to error("Upstream data source unavailable")

    private fun feed(limit: Int) = 200 to JSONObject()
        .put("items", JSONArray(tokens.take(limit)))
        .put("updatedAt", Instant.now().toString())
        .put("upstreamOk", true)

    private fun token(mint: String): Pair<Int, JSONObject> {
        val token = tokens.find { it.getString("mintAddress") == mint } ?: return 404 to error("Token not found")
        val detail = JSONObject(token.toString())
            .put("priceNative", BigDecimal.valueOf(token.getDouble("priceUsd") / solUsd).toPlainString())
            .put("quoteReady", liquidity(token) > 0)
        return 200 to JSONObject().put("success", true).put("data", detail)
    }

    private fun search(query: Map<String, String>): Pair<Int, JSONObject> {
        val q = query["q"].orEmpty().lowercase()
        val items = tokens.filter { t ->
            val creator = t.getJSONObject("creator")
            val text = listOf(t.getString("symbol"), t.getString("name"), t.getString("description"), creator.getString("label")) +
                strings(t.getJSONArray("sourceUrls"))
            text.any { q in it.lowercase() } &&
                (query["label"] == null || creator.getString("label") == query["label"]) &&
                (query["platform"] == null || query["platform"] in strings(creator.getJSONArray("platforms")))
        }.take(query["limit"]?.toInt() ?: 20)
        return 200 to JSONObject()
            .put("items", JSONArray(items))
            .put("count", items.size)
            .put("empty", items.isEmpty())
            .put("query", query["q"].orEmpty())
            .put("upstreamOk", true)
    }

    /** Buy: [amount] SOL for token base units. Sell: [amount] tokens for lamports. */
    private fun quote(mint: String, type: String, amount: Double): JSONObject {
        val token = tokens.find { it.getString("mintAddress") == mint }
        if (token == null || liquidity(token) <= 0) return error("No route found for this token").put("success", false)
        val price = token.getDouble("priceUsd")
        val usd = if (type == "buy") amount * solUsd else amount * price
        val output = if (type == "buy") {
            BigDecimal.valueOf(usd / price).movePointRight(token.getInt("decimals"))
        } else {
            BigDecimal.valueOf(usd / solUsd).movePointRight(9)
        }.setScale(0, RoundingMode.DOWN)
        val (inputMint, outputMint) = if (type == "buy") SOL_MINT to mint else mint to SOL_MINT
        return JSONObject().put("success", true).put(
            "data",
            JSONObject()
                .put("type", type)
                .put("inputAmount", amount)
                .put("outputAmount", output.toLong())
                .put("inputMint", inputMint)
                .put("outputMint", outputMint)
                .put("priceImpactPct", BigDecimal.valueOf(usd / liquidity(token) * 100).setScale(4, RoundingMode.HALF_UP).toPlainString()),
        )
    }

    private fun prepare(body: JSONObject): JSONObject {
        val type = body.getString("type")
        val wallet = body.getString("walletAddress")
        val amount = body.getDouble("amount")
        val mint = body.getString("tokenMint")
        val quote = quote(mint, type, amount)
        if (!quote.getBoolean("success")) return quote
        val holdings = data.getJSONObject("wallets").optJSONObject(wallet)
        val held = if (type == "buy") holdings?.optDouble("sol", 0.0) else holdings?.optJSONObject("tokens")?.optDouble(mint, 0.0)
        if (amount > (held ?: 0.0)) return error("Insufficient balance for this swap").put("success", false)
        val q = quote.getJSONObject("data")
        val transaction = "swap:$type:$wallet:$amount:$mint:${q.getLong("outputAmount")}".toByteArray()
        return JSONObject().put("success", true).put(
            "data",
            JSONObject()
                .put("transaction", Base64.getEncoder().encodeToString(transaction))
                .put("expectedOutput", q.getLong("outputAmount"))
                .put("inputMint", q.getString("inputMint"))
                .put("outputMint", q.getString("outputMint")),
        )
    }

    private fun balance(address: String): JSONObject {
        val wallet = data.getJSONObject("wallets").optJSONObject(address) ?: JSONObject()
        val sol = wallet.optDouble("sol", 0.0)
        val held = wallet.optJSONObject("tokens") ?: JSONObject()
        val tokenList = JSONArray()
        held.keys().forEach { mint ->
            tokenList.put(
                JSONObject()
                    .put("mint", mint)
                    .put("symbol", tokens.find { it.getString("mintAddress") == mint }?.getString("symbol"))
                    .put("amount", held.getDouble(mint)),
            )
        }
        return JSONObject().put("success", true).put(
            "data",
            JSONObject().put("sol", sol).put("solUsd", sol * solUsd).put("tokens", tokenList),
        )
    }

    private fun liquidity(token: JSONObject) = token.optDouble("liquidityUsd", 0.0)

    private fun strings(a: JSONArray) = (0 until a.length()).map { a.getString(it) }

    private fun error(message: String) = JSONObject().put("error", message)

    private fun params(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    companion object {
        const val SOL_MINT = "So11111111111111111111111111111111111111112"

        fun defaultData(): JSONObject =
            JSONObject(BackendStandIn::class.java.getResourceAsStream("/backend-data.json")!!.bufferedReader().readText())
    }
}
