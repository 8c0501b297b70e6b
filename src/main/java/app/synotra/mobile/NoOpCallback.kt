/*
 * Shared callback that does nothing, passed where a handler is required.
 */
package app.synotra.mobile

internal object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
