/*
 * Exposes the backend's JSON HTTP endpoints to the app as suspend functions. Each one moves to
 * Dispatchers.IO, builds a path with URL-encoded parameters and passes it to a single blocking
 * request helper. That helper joins the path onto the base URL, adds the api key header only for
 * the authenticated variants, and sends an optional JSON body. It either returns the parsed object
 * or throws ApiException with the server's error text and status. Lenient parsers then turn the
 * objects into model types, using defaults or null for missing fields, and token details reuse the
 * feed-item parser.
 */
package app.synotra.mobile

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no mutable state. Because BASE is a getter, the system property is read again on every
 * request rather than fixed at first use.
 */
object ApiClient {

    // The backend's base URL; the system property "synotra.api.base" points the app at another host.
    private val BASE: String get() = System.getProperty("synotra.api.base") ?: "https://api.backend-host.example/api"
    /**
     * Sent as the x-api-key header, and only by requests made with requireAuth true.
     */
    private const val KEY = "YOUR_API_KEY"
    /**
     * Connect and read timeouts are in milliseconds. When one expires, HttpURLConnection raises an
     * IOException out of request rather than an ApiException.
     */
    private const val TIMEOUT_CONNECT = 15_000
    private const val TIMEOUT_READ = 35_000

    // ── GET /feed ─────────────────────────────────────────────────────────────

    suspend fun getFeed(limit: Int = 20): FeedResponse = withContext(Dispatchers.IO) {
        // Authenticated call; limit is an Int, so it goes into the query without encoding.
        val json = getJson("/feed?limit=$limit")
        // A missing "items" array yields an empty list, and upstreamOk defaults to true when
        // absent.
        val items = parseFeedItems(json.optJSONArray("items"))
        FeedResponse(
            items = items,
            updatedAt = json.optString("updatedAt", null),
            upstreamOk = json.optBoolean("upstreamOk", true)
        )
    }

    // ── GET /tokens/:mintAddress ──────────────────────────────────────────────

    suspend fun getTokenDetail(mintAddress: String): TokenDetailData = withContext(Dispatchers.IO) {
        // The mint address is encoded so that characters such as '/' cannot change the path.
        val json = getJson("/tokens/${URLEncoder.encode(mintAddress, "UTF-8")}")
        // A 2xx reply without a "data" object is still treated as not found and thrown with code
        // 404.
        val data = json.optJSONObject("data") ?: throw ApiException("Token not found", code = 404)
        parseTokenDetail(data)
    }

    // ── GET /search?q=&label=&platform=&limit= ────────────────────────────────

    suspend fun search(
        query: String,
        label: String? = null,
        platform: String? = null,
        limit: Int = 20
    ): SearchResponse = withContext(Dispatchers.IO) {
        // Each optional filter is appended only when non-null; otherwise the parameter is left
        // out. For example, label "x y" with platform null adds "&label=x+y".
        val labelParam = label?.let { "&label=${URLEncoder.encode(it, "UTF-8")}" } ?: ""
        val platformParam = platform?.let { "&platform=${URLEncoder.encode(it, "UTF-8")}" } ?: ""
        // Search uses the public variant, so no api key header is sent.
        val json = getJsonPublic(
            "/search?q=${URLEncoder.encode(query, "UTF-8")}$labelParam$platformParam&limit=$limit"
        )
        val items = parseFeedItems(json.optJSONArray("items"))
        // count and empty fall back to values from the parsed list. A reply with 3 items and
        // neither field gives count 3 and empty false.
        SearchResponse(
            items = items,
            count = json.optInt("count", items.size),
            empty = json.optBoolean("empty", items.isEmpty()),
            query = json.optString("query", query),
            upstreamOk = json.optBoolean("upstreamOk", true)
        )
    }

    // ── GET /swap/quote?tokenMint=&type=&amount= ──────────────────────────────

    suspend fun getSwapQuote(tokenMint: String, type: String, amount: Double): SwapQuoteResponse = withContext(Dispatchers.IO) {
        val encoded = URLEncoder.encode(tokenMint, "UTF-8")
        // amount is written with Double.toString, so 1.5 becomes "1.5"; type is inserted as given.
        val json = getJsonPublic("/swap/quote?tokenMint=$encoded&type=$type&amount=$amount")
        // A missing or false "success" flag returns a failure result carrying the server's "error"
        // text. Non-2xx statuses never reach here because request throws first.
        if (!json.optBoolean("success", false)) {
            return@withContext SwapQuoteResponse(false, null, json.optString("error"))
        }
        val data = json.optJSONObject("data")
        SwapQuoteResponse(
            success = true,
            data = SwapQuoteData(
                type = data.optString("type", type),
                inputAmount = data.optDouble("inputAmount", 0.0),
                outputAmount = data.optDouble("outputAmount", 0.0),
                inputMint = data.optString("inputMint", ""),
                outputMint = data.optString("outputMint", ""),
                priceImpactPct = data.optString("priceImpactPct").ifBlank { null },
                routePlan = null
            ),
            error = null
        )
    }

    // ── POST /swap/prepare ────────────────────────────────────────────────────

    suspend fun prepareSwap(
        type: String,
        walletAddress: String,
        amount: Double,
        tokenMint: String
    ): PrepareSwapResponse = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("type", type)
            put("walletAddress", walletAddress)
            put("amount", amount)
            put("tokenMint", tokenMint)
        }
        // Unauthenticated POST; the four fields above form the whole JSON body.
        val json = postJsonPublic("/swap/prepare", body)
        // Turning the reply into a result is left to PrepareSwapResponse.parse.
        PrepareSwapResponse.parse(json)
    }

    // ── GET /wallet/:address/balance ──────────────────────────────────────────

    suspend fun getWalletBalance(walletAddress: String): WalletBalanceResponse = withContext(Dispatchers.IO) {
        // Authenticated call with the address encoded into the path; parsing is left to
        // WalletBalanceResponse.parse.
        val json = getJson("/wallet/${URLEncoder.encode(walletAddress, "UTF-8")}/balance")
        WalletBalanceResponse.parse(json)
    }

    // ── GET /health ───────────────────────────────────────────────────────────

    suspend fun getHealth(): HealthResponse = withContext(Dispatchers.IO) {
        // Public call. Here a missing upstreamOk defaults to false, unlike the feed and search
        // calls, where it defaults to true.
        val json = getJsonPublic("/health")
        HealthResponse(
            status = json.optString("status", "unknown"),
            upstreamOk = json.optBoolean("upstreamOk", false)
        )
    }

    // ── Internal HTTP helpers ─────────────────────────────────────────────────

    private fun getJson(endpoint: String): JSONObject =
        request(endpoint, "GET", null, requireAuth = true)

    /**
     * The public variants differ from the authenticated ones only in leaving out the x-api-key
     * header.
     */
    private fun getJsonPublic(endpoint: String): JSONObject =
        request(endpoint, "GET", null, requireAuth = false)

    private fun postJson(endpoint: String, body: JSONObject): JSONObject =
        request(endpoint, "POST", body, requireAuth = true)

    private fun postJsonPublic(endpoint: String, body: JSONObject): JSONObject =
        request(endpoint, "POST", body, requireAuth = false)

    private fun request(
        endpoint: String,
        method: String,
        body: JSONObject?,
        requireAuth: Boolean
    ): JSONObject {
        // BASE and endpoint are joined directly, so every endpoint must begin with "/".
        val url = URL("$BASE$endpoint")
        val conn = url.openConnection() as HttpURLConnection
        conn.apply {
            requestMethod = method
            setRequestProperty("Content-Type", "application/json")
            // Content-Type is set on every request, including GETs that have no body.
            if (requireAuth) setRequestProperty("x-api-key", KEY)
            connectTimeout = TIMEOUT_CONNECT
            readTimeout = TIMEOUT_READ
        }

        if (body != null) {
            // doOutput must be enabled before the output stream is opened; Kotlin's toByteArray
            // encodes the body as UTF-8.
            conn.doOutput = true
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
        }

        // Reading responseCode sends the request and waits for the status line.
        val code = conn.responseCode
        // Non-2xx bodies come from errorStream, which can be null, so the reader below falls back
        // to an empty string.
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val responseText = stream?.bufferedReader()?.use { it.readText() } ?: ""

        if (code !in 200..299) {
            // The message is taken from the body's "error" field when present. A 404 with a
            // plain-text or empty body becomes "HTTP 404".
            val errorMsg = try {
                JSONObject(responseText).optString("error", "HTTP $code")
            } catch (_: Exception) {
                "HTTP $code"
            }
            // Only 502 is marked retryable; every other failing status is not.
            val retryable = code == 502
            throw ApiException(errorMsg, retryable, code)
        }

        // A blank 2xx body, such as a 204, gives an empty object whose opt lookups return
        // defaults. A non-JSON 2xx body throws JSONException.
        return if (responseText.isBlank()) JSONObject() else JSONObject(responseText)
    }

    // ── JSON parsers ──────────────────────────────────────────────────────────

    private fun parseFeedItems(arr: JSONArray?): List<FeedItem> {
        // A null array gives an empty list; getJSONObject throws if any element is not an object.
        if (arr == null) return emptyList()
        return (0 until arr.length()).map { i ->
            parseFeedItem(arr.getJSONObject(i))
        }
    }

    private fun parseFeedItem(obj: JSONObject): FeedItem {
        // A missing creator becomes an empty object, so the creator gets label "anon", no
        // platforms and live false.
        val creatorObj = obj.optJSONObject("creator") ?: JSONObject()
        // txns24h stays null when absent; a present object with missing counts gives 0 buys and 0
        // sells.
        val txnsObj = obj.optJSONObject("txns24h")
        return FeedItem(
            mintAddress = obj.optString("mintAddress", ""),
            symbol = obj.optString("symbol", ""),
            name = obj.optString("name", ""),
            description = obj.optString("description", ""),
            priceUsd = obj.optNullableDouble("priceUsd"),
            change24h = obj.optNullableDouble("change24h"),
            marketCap = obj.optNullableDouble("marketCap"),
            liquidityUsd = obj.optNullableDouble("liquidityUsd"),
            volume24h = obj.optNullableDouble("volume24h"),
            ageHours = obj.optNullableDouble("ageHours"),
            venue = obj.optString("venue").ifBlank { null }.takeIf { it != "null" },
            txns24h = if (txnsObj != null) Txns24h(txnsObj.optInt("buys", 0), txnsObj.optInt("sells", 0)) else null,
            creator = CreatorBlock(
                label = creatorObj.optString("label", "anon"),
                platforms = parseStrings(creatorObj.optJSONArray("platforms") ?: JSONArray()),
                followersClaim = creatorObj.optString("followersClaim").ifBlank { null }.takeIf { it != "null" },
                live = creatorObj.optBoolean("live", false)
            ),
            sourceUrls = parseStrings(obj.optJSONArray("sourceUrls") ?: JSONArray()),
            profileUrl = obj.optString("profileUrl", "")
        )
    }

    /**
     * Shared fields come from parseFeedItem on the same object. Only decimals, imageUrl,
     * priceNative and quoteReady are read separately.
     */
    private fun parseTokenDetail(obj: JSONObject): TokenDetailData {
        val feedItem = parseFeedItem(obj)
        return TokenDetailData(
            mintAddress = feedItem.mintAddress,
            symbol = feedItem.symbol,
            name = feedItem.name,
            description = feedItem.description,
            priceUsd = feedItem.priceUsd,
            change24h = feedItem.change24h,
            marketCap = feedItem.marketCap,
            liquidityUsd = feedItem.liquidityUsd,
            volume24h = feedItem.volume24h,
            ageHours = feedItem.ageHours,
            venue = feedItem.venue,
            txns24h = feedItem.txns24h,
            creator = feedItem.creator,
            sourceUrls = feedItem.sourceUrls,
            profileUrl = feedItem.profileUrl,
            decimals = if (obj.has("decimals") && !obj.isNull("decimals")) obj.optInt("decimals") else null,
            imageUrl = obj.optString("imageUrl").ifBlank { null }.takeIf { it != "null" },
            priceNative = obj.optString("priceNative").ifBlank { null }.takeIf { it != "null" },
            quoteReady = obj.optBoolean("quoteReady", false)
        )
    }

    /**
     * Blank entries are dropped, so ["a", "", " "] becomes ["a"]; non-string elements are kept in
     * their string form.
     */
    private fun parseStrings(arr: JSONArray): List<String> =
        (0 until arr.length()).map { arr.optString(it, "") }.filter { it.isNotBlank() }
}

/** The value under [key] as a Double, or null when it is missing, null or not a number. */
fun JSONObject.optNullableDouble(key: String): Double? =
    if (isNull(key)) null else optDouble(key).takeUnless { it.isNaN() }
