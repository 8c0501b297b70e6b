package app.synotra.mobile

/** Maps a list index to the key of the item at that index. */
class SearchResultKeyLookup(
  private val key: (FeedItem) -> Any,
  private val items: List<FeedItem>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
