package app.synotra.mobile

object CreatorScreenCreatorScreenLambdaInlinedItemsDefaultClosure10x1x0x1 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
