package app.synotra.mobile

/** onClick for opening token detail — invokes onOpenToken with converted TokenDetailData. */
internal class OpenTokenAction(private val onOpenToken: (TokenDetailData) -> Unit, private val item: FeedItem) : () -> Unit {
    /**
     * The item is converted on each click, not once at construction.
     */
    override fun invoke() = onOpenToken(item.toDetail())
}
