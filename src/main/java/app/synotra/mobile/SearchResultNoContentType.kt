package app.synotra.mobile

/** Default content type for list items: none. */
object SearchResultNoContentType : (FeedItem) -> Any? {
  override fun invoke(item: FeedItem): Any? = null
}
