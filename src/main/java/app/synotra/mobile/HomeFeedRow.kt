/*
 * Renders one Home feed row: it takes the item at the given index, marks it saved when any saved
 * token has the same mint address, and passes a token card three callbacks. Each callback is
 * remembered against its store or callback and the item, so recomposition reuses it until one of
 * those changes.
 */
package app.synotra.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * The composable `itemContent` lambda for the Home feed `LazyColumn.items` call: renders one token card per row,
 * with remembered watchlist toggle / open-detail / open-creator callbacks.
 */
internal class HomeFeedRow(
    private val items: List<FeedItem>,
    private val watchlistStore: WatchlistStore,
    private val onOpenToken: (TokenDetailData) -> Unit,
    private val onOpenCreator: (CreatorSource) -> Unit,
    private val saved: State<List<SavedToken>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val item = items[index]
        // Reading saved.value during composition subscribes this row, so a watchlist change
        // recomposes it.
        val isSaved = saved.value.any { it.mintAddress == item.mintAddress }
        val onSave = remember(watchlistStore, item) { ToggleWatchlistAction(watchlistStore, item) }
        val onOpen = remember(onOpenToken, item) { { onOpenToken(item.toDetail()) } }
        val onCreator = remember(onOpenCreator, item) {
            {
                onOpenCreator(
                    CreatorSource(
                        item.creator.label,
                        item.creator.platforms,
                        item.creator.followersClaim,
                        item.creator.live,
                        item.sourceUrls,
                        item.symbol,
                        item.name,
                        creatorHandleFromUrls(item.sourceUrls, item.symbol),
                    )
                )
            }
        }
        TokenCard(item = item, isSaved = isSaved, onToggleSave = onSave, onOpenToken = onOpen, onOpenCreator = onCreator)
    }
}
