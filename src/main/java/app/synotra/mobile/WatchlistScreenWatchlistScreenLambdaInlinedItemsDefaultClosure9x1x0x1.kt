package app.synotra.mobile

/** Default content type for watchlist rows: none. */
object WatchlistScreenWatchlistScreenLambdaInlinedItemsDefaultClosure9x1x0x1 : (SavedToken) -> Nothing? {
    override fun invoke(item: SavedToken): Nothing? = null
}
