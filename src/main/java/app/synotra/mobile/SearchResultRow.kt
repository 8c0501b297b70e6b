/*
 * Renders the item at a lazy-list index as a TokenCard, routing save toggles through the watchlist
 * store and open actions through the two callbacks.
 */
package app.synotra.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState

/** Renders one search result as a token card. */
class SearchResultRow(
  private val items: List<FeedItem>,
  private val watchlistStore: WatchlistStore,
  private val onOpenToken: (TokenDetailData) -> Unit,
  private val onOpenCreator: (CreatorSource) -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val item = items[index]
    // The saved flow is collected with current() as its starting value, so the card recomposes
    // when the watchlist changes; an item counts as saved when any entry has the same mintAddress.
    val saved = watchlistStore.saved.collectAsState(watchlistStore.current()).value.any { it.mintAddress == item.mintAddress }
    TokenCard(
      item = item,
      isSaved = saved,
      onToggleSave = {
        watchlistStore.toggle(WatchlistStore.fromFeedItem(item))
      },
      onOpenToken = { onOpenToken(item.toDetail()) },
      onOpenCreator = { onOpenCreator(item.toCreatorSource()) },
    )
  }
}
