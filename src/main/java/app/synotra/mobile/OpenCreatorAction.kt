package app.synotra.mobile

/** onClick for opening creator sheet — invokes onOpenCreator with CreatorSource. */
internal class OpenCreatorAction(
    private val onOpenCreator: (CreatorSource) -> Unit,
    private val item: FeedItem,
) : () -> Unit {
    override fun invoke() {
        onOpenCreator(
            CreatorSource(
                name = item.creator.label,
                platforms = item.creator.platforms,
                followersClaim = item.creator.followersClaim,
                live = item.creator.live,
                urls = item.sourceUrls,
                tokenSymbol = item.symbol,
                tokenName = item.name,
                handle = creatorHandleFromUrls(item.sourceUrls, item.symbol),
            )
        )
    }
}
