package app.synotra.mobile

/** Maps a row index to the key of the watchlist entry at that index. */
class WatchlistKeyLookup(
    private val key: (SavedToken) -> Any,
    private val items: List<SavedToken>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
