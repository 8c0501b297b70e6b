package app.synotra.mobile

/** Default `contentType` for a [LazyListScope.items] call: always null. */
internal object HomeFeedNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
