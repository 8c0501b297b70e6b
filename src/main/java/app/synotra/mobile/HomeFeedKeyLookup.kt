package app.synotra.mobile

/**
 * The `key` lambda for [LazyListScope.items], mapping `index -> key(items[index])`.
 */
internal class HomeFeedKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
