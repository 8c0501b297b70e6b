package app.synotra.mobile

/** Maps a row index to the content type of the watchlist entry at that index. */
class WatchlistTypeLookup(
    private val contentType: (SavedToken) -> Any?,
    private val items: List<SavedToken>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
