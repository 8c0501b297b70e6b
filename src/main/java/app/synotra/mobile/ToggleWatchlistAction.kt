package app.synotra.mobile

internal class ToggleWatchlistAction(private val watchlistStore: WatchlistStore, private val item: FeedItem) : () -> Unit {
    override fun invoke() {
        watchlistStore.toggle(WatchlistStore.fromFeedItem(item))
    }
}
