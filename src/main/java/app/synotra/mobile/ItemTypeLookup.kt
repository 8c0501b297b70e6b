/*
 * Maps a list index to that item's content type, which may be null.
 */
package app.synotra.mobile

private class ItemTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<FeedItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
