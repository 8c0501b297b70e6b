/*
 * Renders one lazy-list row by index: finds the feed item, marks it saved when any saved token
 * shares its mint address, and wires a TokenCard so saving toggles it in watchlistStore, opening
 * passes its detail form, and the creator tap builds a CreatorSource from creator fields and
 * source URLs.
 */
package app.synotra.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Item lambda for HomeScreen LazyColumn.
 */
internal class HomeItemContent(
    private val items: List<FeedItem>,
    private val watchlistStore: WatchlistStore,
    private val onOpenToken: (TokenDetailData) -> Unit,
    private val onOpenCreator: (CreatorSource) -> Unit,
    private val savedState: State<List<SavedToken>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Reading savedState.value during composition makes the row recompose when the saved list
        // changes; an empty list gives false.
        val isSaved = savedState.value.any { it.mintAddress == item.mintAddress }
        TokenCard(
            item = item,
            isSaved = isSaved,
            onToggleSave = {
                watchlistStore.toggle(WatchlistStore.fromFeedItem(item))
            },
            onOpenToken = { onOpenToken(item.toDetail()) },
            onOpenCreator = {
                onOpenCreator(
                    CreatorSource(
                        label = item.creator.label,
                        platforms = item.creator.platforms,
                        followersClaim = item.creator.followersClaim,
                        live = item.creator.live,
                        sourceUrls = item.sourceUrls,
                        symbol = item.symbol,
                        name = item.name,
                        handleQuery = creatorHandleFromUrls(item.sourceUrls, item.symbol),
                    )
                )
            },
        )
    }
}
