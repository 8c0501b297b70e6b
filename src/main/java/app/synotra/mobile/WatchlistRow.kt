/*
 * Turns the saved token at one list index into a TokenCard that is always shown as saved, and
 * wires its three callbacks. Toggling save removes the entry from WatchlistStore by mint address.
 * Opening the token converts the snapshot into detail data. Opening the creator builds a
 * CreatorSource from the stored creator fields.
 */
package app.synotra.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Renders one saved token of the watchlist as a token card. */
class WatchlistRow(
    private val items: List<SavedToken>,
    private val watchlistStore: WatchlistStore,
    private val onOpenToken: (TokenDetailData) -> Unit,
    private val onOpenCreator: (CreatorSource) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws when the index is out of range, so the caller's item count must
        // match this same list.
        val token = items[index]
        val item = token.toFeedItem()
        // Each callback is remembered with its handler and the token as keys, so a lambda is
        // rebuilt only when one of those changes.
        TokenCard(
            item = item,
            isSaved = true,
            onToggleSave = remember(watchlistStore, token) {
                { watchlistStore.remove(token.mintAddress) }
            },
            onOpenToken = remember(onOpenToken, token) {
                { onOpenToken(token.toFeedItem().toDetail()) }
            },
            onOpenCreator = remember(onOpenCreator, token) {
                {
                    // A snapshot keeps no source URLs, so the list is empty, and the symbol also
                    // serves as the handle query.
                    onOpenCreator(
                        CreatorSource(
                            label = token.creatorLabel,
                            platforms = token.creatorPlatforms,
                            followersClaim = token.followersClaim,
                            live = token.live,
                            sourceUrls = emptyList(),
                            symbol = token.symbol,
                            name = token.name,
                            handleQuery = token.symbol
                        )
                    )
                }
            },
            savedAtCaption = savedAgo(token.savedAt)
        )
    }
}
