package app.synotra.mobile

/** Default content type for watchlist rows: none. */
object WatchlistNoContentType : (SavedToken) -> Nothing? {
    override fun invoke(item: SavedToken): Nothing? = null
}
