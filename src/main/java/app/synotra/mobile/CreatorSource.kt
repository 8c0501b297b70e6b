/*
 * Immutable value record pairing a creator's public profile details with their token symbol and
 * name.
 */
package app.synotra.mobile

data class CreatorSource(
    val label: String,
    val platforms: List<String>,
    val followersClaim: String?,
    val live: Boolean,
    val sourceUrls: List<String>,
    val symbol: String,
    val name: String,
    val handleQuery: String?,
)
