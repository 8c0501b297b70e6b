package app.synotra.mobile

/**
 * The `key` lambda for [LazyListScope.items], mapping `index -> key(items[index])`.
 */
@Suppress("LambdaUnfriendlyMethodOverload")
internal class HomeScreenHomeScreenLambdaInlinedItemsDefaultClosure18x2x0x2(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
