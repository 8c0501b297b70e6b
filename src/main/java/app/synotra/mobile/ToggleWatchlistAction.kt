package app.synotra.mobile

/** onClick for watchlist toggle — invokes WatchlistStore.toggle. */
internal class ToggleWatchlistAction(private val watchlistStore: WatchlistStore, private val item: FeedItem) : () -> Unit {
    override fun invoke() {
        // A fresh watchlist entry is built from the item on every click.
        watchlistStore.toggle(WatchlistStore.fromFeedItem(item))
    }
}
