/*
 * Shows the tokens saved in WatchlistStore as a lazy list, or an empty message when none are
 * saved. On first composition it fetches each saved token's detail one at a time and writes the
 * fresh figures back through updateSnapshot. The saved flow then recomposes the list with them.
 */
package app.synotra.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Saved tokens, newest first. Opening the tab refreshes each token's live figures. */
@Composable
fun WatchlistScreen(
    watchlistStore: WatchlistStore,
    onOpenToken: (TokenDetailData) -> Unit,
    onOpenCreator: (CreatorSource) -> Unit,
) {
    // Seeding with current() makes the first frame show the stored list rather than flashing the
    // empty state before the flow emits.
    val saved by watchlistStore.saved.collectAsState(initial = watchlistStore.current())

    // A failed fetch keeps the stored snapshot.
    LaunchedEffect(Unit) {
        // Walks current() as read at launch, so a token saved during the refresh is not fetched.
        // runCatching wraps each fetch, so one failure does not stop the rest.
        watchlistStore.current().forEach { token ->
            runCatching { ApiClient.getTokenDetail(token.mintAddress) }.onSuccess {
                watchlistStore.updateSnapshot(
                    it.mintAddress, it.priceUsd, it.change24h, it.marketCap, it.liquidityUsd,
                    it.volume24h, it.venue, it.ageHours, it.creator.live,
                )
            }
        }
    }

    if (saved.isEmpty()) {
        EmptyState(
            title = "No saved tokens yet",
            body = "Tap the star on any token to keep it here.",
        )
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keying by mintAddress keeps each row's state when the order changes. LazyColumn rejects
        // duplicate keys, so the saved list must hold each mint only once.
        items(saved.size, key = { saved[it].mintAddress }) { index ->
            WatchlistRow(
                saved, watchlistStore, onOpenToken, onOpenCreator,
            )(this, index)
        }
    }
}
