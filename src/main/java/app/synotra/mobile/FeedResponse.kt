/*
 * Bundles the feed's items with an optional update timestamp and an upstream success flag.
 */
package app.synotra.mobile

data class FeedResponse(
    val items: List<FeedItem>,
    val updatedAt: String?,
    val upstreamOk: Boolean,
)
