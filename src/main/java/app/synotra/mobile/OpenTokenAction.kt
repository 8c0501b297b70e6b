package app.synotra.mobile

internal class OpenTokenAction(private val onOpenToken: (TokenDetailData) -> Unit, private val item: FeedItem) : () -> Unit {
    override fun invoke() = onOpenToken(item.toDetail())
}
