package app.synotra.mobile

/** Default content type for list items: none. */
object SearchScreenSearchScreenLambdaInlinedItemsDefaultClosure25x4x0x1 : (FeedItem) -> Any? {
  override fun invoke(item: FeedItem): Any? = null
}
