/*
 * Works as a no-argument click handler that copies a feed item's creator fields, source URLs,
 * symbol and name into a CreatorSource for the callback.
 */
package app.synotra.mobile

/** onClick for opening creator sheet — invokes onOpenCreator with CreatorSource. */
internal class OpenCreatorAction(
    private val onOpenCreator: (CreatorSource) -> Unit,
    private val item: FeedItem,
) : () -> Unit {
    /**
     * handleQuery is recomputed from the source URLs and symbol on every click.
     */
    override fun invoke() {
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
    }
}
