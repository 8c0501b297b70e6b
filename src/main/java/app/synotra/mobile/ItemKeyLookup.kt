/*
 * Adapts a per-item key function into a lookup by list index.
 */
package app.synotra.mobile

private class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<FeedItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
