/*
 * A function that ignores its argument and always returns null.
 */
package app.synotra.mobile

private object ItemsNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
