/*
 * Holds a creator's label, platforms, follower claim and live flag.
 */
package app.synotra.mobile

data class CreatorBlock(
    val label: String,
    val platforms: List<String>,
    val followersClaim: String?,
    val live: Boolean,
)
