package app.synotra.mobile

/**
 * The `contentType` lambda for [LazyListScope.items], mapping `index -> contentType(items[index])`.
 */
internal class HomeFeedTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
