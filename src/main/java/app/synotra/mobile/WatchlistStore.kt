/*
 * Keeps the user's saved tokens as one JSON array string in a private SharedPreferences file and
 * mirrors the decoded list into a StateFlow. The list is read once, at construction. After that,
 * every change goes through persist, which sets the in-memory value first and then writes the
 * whole encoded list. Entries are identified by mintAddress, which toggle, remove and
 * updateSnapshot match on. The companion builds snapshots from a FeedItem or from TokenDetailData.
 */
package app.synotra.mobile

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Persists the user's saved tokens. A saved token is stashed as a self-contained snapshot
 * (including its profile URL). Backed by SharedPreferences as a single JSON array and
 * mirrored into a StateFlow for the composables.
 */
class WatchlistStore(context: Context) {
    /**
     * The whole list is stored under the single key KEY_JSON in this file.
     */
    private val prefs = context.getSharedPreferences("watchlist", Context.MODE_PRIVATE)

    /**
     * Seeded from disk when the store is constructed, so the first collector already sees the
     * stored tokens. This line must come after prefs, because loadAll reads prefs during
     * initialization.
     */
    private val _saved = MutableStateFlow(loadAll())
    val saved: Flow<List<SavedToken>> = _saved.asStateFlow()
    /**
     * Gives a synchronous copy of the list for callers outside a coroutine.
     */
    fun current(): List<SavedToken> = _saved.value

    fun isSaved(mintAddress: String): Boolean = _saved.value.any { it.mintAddress == mintAddress }

    /** Toggles saved state. Returns true if the token is now saved, false if it was just removed. */
    fun toggle(item: SavedToken): Boolean {
        // The list is read once, so the membership check and the new list both come from the same
        // value.
        val list = _saved.value
        return if (list.any { it.mintAddress == item.mintAddress }) {
            persist(list.filterNot { it.mintAddress == item.mintAddress })
            false
        } else {
            // Prepending keeps the newest entry first: saving C onto [A, B] gives [C, A, B].
            persist(listOf(item) + list) // newest first
            true
        }
    }

    /**
     * Removing a mint address that is not saved still writes the unchanged list back to
     * preferences.
     */
    fun remove(mintAddress: String) {
        persist(_saved.value.filterNot { it.mintAddress == mintAddress })
    }

    /** Replaces the live/current figures of the saved token with the given mint address. */
    fun updateSnapshot(
        mintAddress: String,
        price: Double?,
        change: Double?,
        mcap: Double?,
        liq: Double?,
        vol: Double?,
        venue: String?,
        ageHours: Double?,
        live: Boolean,
    ) {
        // Only the market figures, venue, age and live flag are replaced; identity, creator
        // fields, savedAt and profileUrl stay as they were. If no entry matches, the list is
        // rewritten unchanged.
        persist(
            _saved.value.map {
                if (it.mintAddress != mintAddress) it else it.copy(
                    ageHours = ageHours,
                    priceUsd = price,
                    change24h = change,
                    marketCap = mcap,
                    liquidityUsd = liq,
                    volume24h = vol,
                    venue = venue,
                    live = live,
                )
            },
        )
    }

    /**
     * The flow is updated before the disk write. apply() writes in the background, so collectors
     * see the change at once.
     */
    private fun persist(list: List<SavedToken>) {
        _saved.value = list
        prefs.edit().putString(KEY_JSON, encode(list)).apply()
    }

    private fun loadAll(): List<SavedToken> {
        // A missing key means nothing has been saved yet, which gives an empty list.
        val raw = prefs.getString(KEY_JSON, null) ?: return emptyList()
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { decode(arr.getJSONObject(it)) }
        } catch (e: Exception) {
            // Any parse failure, even in a single entry, drops the whole stored list. The stored
            // string stays until the next persist overwrites it.
            emptyList()
        }
    }

    /**
     * Null values are written as JSONObject.NULL, so each key is still present, holding a JSON
     * null.
     */
    private fun encode(list: List<SavedToken>): String =
        JSONArray().apply {
            list.forEach {
                put(
                    JSONObject()
                        .put("mintAddress", it.mintAddress)
                        .put("symbol", it.symbol)
                        .put("name", it.name)
                        .put("description", it.description)
                        .put("savedAt", it.savedAt)
                        .put("ageHours", it.ageHours ?: JSONObject.NULL)
                        .put("priceUsd", it.priceUsd ?: JSONObject.NULL)
                        .put("change24h", it.change24h ?: JSONObject.NULL)
                        .put("marketCap", it.marketCap ?: JSONObject.NULL)
                        .put("liquidityUsd", it.liquidityUsd ?: JSONObject.NULL)
                        .put("volume24h", it.volume24h ?: JSONObject.NULL)
                        .put("venue", it.venue ?: JSONObject.NULL)
                        .put("creatorLabel", it.creatorLabel)
                        .put("creatorPlatforms", JSONArray(it.creatorPlatforms))
                        .put("followersClaim", it.followersClaim ?: JSONObject.NULL)
                        .put("live", it.live)
                        .put("profileUrl", it.profileUrl),
                )
            }
        }.toString()

    /**
     * Missing fields fall back to defaults: empty strings, creatorLabel "anon", live false, and
     * savedAt set to the current time, which makes an undated record look freshly saved.
     */
    private fun decode(o: JSONObject): SavedToken {
        // A missing or malformed platforms array becomes an empty list instead of failing the
        // whole entry.
        val platforms = runCatching {
            val a = o.optJSONArray("creatorPlatforms") ?: JSONArray()
            (0 until a.length()).map { a.optString(it, "") }
        }.getOrDefault(emptyList())
        // optString turns a JSON null into the text "null", so venue and followersClaim map both
        // blank text and "null" back to null.
        return SavedToken(
            mintAddress = o.optString("mintAddress", ""),
            symbol = o.optString("symbol", ""),
            name = o.optString("name", ""),
            description = o.optString("description", ""),
            savedAt = o.optLong("savedAt", System.currentTimeMillis()),
            ageHours = o.optNullableDouble("ageHours"),
            priceUsd = o.optNullableDouble("priceUsd"),
            change24h = o.optNullableDouble("change24h"),
            marketCap = o.optNullableDouble("marketCap"),
            liquidityUsd = o.optNullableDouble("liquidityUsd"),
            volume24h = o.optNullableDouble("volume24h"),
            venue = o.optString("venue").ifBlank { null }.takeIf { it != "null" },
            creatorLabel = o.optString("creatorLabel", "anon"),
            creatorPlatforms = platforms,
            followersClaim = o.optString("followersClaim").ifBlank { null }.takeIf { it != "null" },
            live = o.optBoolean("live", false),
            profileUrl = o.optString("profileUrl", ""),
        )
    }

    /**
     * Both builders copy each field at the moment of saving, and savedAt defaults to now. The
     * figures stay as captured until updateSnapshot replaces them.
     */
    companion object {
        private const val KEY_JSON = "saved_tokens_json"

        /** Builds a snapshot from a screener card. */
        fun fromFeedItem(item: FeedItem, savedAt: Long = System.currentTimeMillis()) = SavedToken(
            mintAddress = item.mintAddress,
            symbol = item.symbol,
            name = item.name,
            description = item.description,
            savedAt = savedAt,
            ageHours = item.ageHours,
            priceUsd = item.priceUsd,
            change24h = item.change24h,
            marketCap = item.marketCap,
            liquidityUsd = item.liquidityUsd,
            volume24h = item.volume24h,
            venue = item.venue,
            creatorLabel = item.creator.label,
            creatorPlatforms = item.creator.platforms,
            followersClaim = item.creator.followersClaim,
            live = item.creator.live,
            profileUrl = item.profileUrl,
        )

        /** Builds a snapshot from token detail data. */
        fun fromDetail(detail: TokenDetailData, savedAt: Long = System.currentTimeMillis()) = SavedToken(
            mintAddress = detail.mintAddress,
            symbol = detail.symbol,
            name = detail.name,
            description = detail.description,
            savedAt = savedAt,
            ageHours = detail.ageHours,
            priceUsd = detail.priceUsd,
            change24h = detail.change24h,
            marketCap = detail.marketCap,
            liquidityUsd = detail.liquidityUsd,
            volume24h = detail.volume24h,
            venue = detail.venue,
            creatorLabel = detail.creator.label,
            creatorPlatforms = detail.creator.platforms,
            followersClaim = detail.creator.followersClaim,
            live = detail.creator.live,
            profileUrl = detail.profileUrl,
        )
    }
}
