/*
 * Bundles search results with their count, an empty flag, the query and the upstream status.
 */
package app.synotra.mobile

data class SearchResponse(
    val items: List<FeedItem>,
    val count: Int,
    val empty: Boolean,
    val query: String,
    val upstreamOk: Boolean,
)
