package app.synotra.mobile

class CreatorScreenCreatorScreenLambdaInlinedItemsDefaultClosure10x1x0x2(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(items[p1])
}
