package app.synotra.mobile

/** Maps a list index to the content type of the item at that index. */
class SearchResultTypeLookup(
  private val contentType: (FeedItem) -> Any?,
  private val items: List<FeedItem>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
