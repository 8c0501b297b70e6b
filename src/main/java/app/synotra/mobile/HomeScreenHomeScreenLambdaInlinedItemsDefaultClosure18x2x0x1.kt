package app.synotra.mobile

/** Default `contentType` for a [LazyListScope.items] call: always null. */
internal object HomeScreenHomeScreenLambdaInlinedItemsDefaultClosure18x2x0x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
