/*
 * Draws one entry of a lazy list as a TokenCard, marking it saved when the watchlist holds its
 * mint address and giving the card callbacks that toggle the watchlist or open the token.
 */
package app.synotra.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember

class CreatorTokenRow(
    private val items: List<FeedItem>,
    private val watchlistStore: WatchlistStore,
    private val onOpenToken: (TokenDetailData) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // current() supplies the state for the first frame, so a saved token is not shown as
        // unsaved before the flow emits.
        val saved = watchlistStore.saved.collectAsState(watchlistStore.current()).value.any { it.mintAddress == item.mintAddress }
        // Keyed on store and item, so the same callback instance is reused across recompositions
        // until either changes.
        val onToggle = remember(watchlistStore, item) { ToggleWatchlistAction(watchlistStore, item) }
        val onOpen = remember(onOpenToken, item) { OpenTokenAction(onOpenToken, item) }
        val onFollow = remember { NoOpCallback }
        TokenCard(
            item,
            saved,
            onToggle,
            onOpen,
            onFollow,
        )
    }
}
