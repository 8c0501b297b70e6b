package app.synotra.mobile

class CreatorScreenCreatorScreenLambdaInlinedItemsDefaultClosure10x1x0x3(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
