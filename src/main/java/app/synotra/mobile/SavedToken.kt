/*
 * Holds one saved token's snapshot: its mint, names, save time, optional market figures, venue and
 * creator details. Equality and hashCode come from every constructor property, while toString is
 * written by hand.
 */
package app.synotra.mobile

/**
 * Only ageHours and liquidityUsd default to null. The other nullable fields have no default, so
 * callers must pass them explicitly, even as null.
 */
data class SavedToken(
    val mintAddress: String,
    val symbol: String,
    val name: String,
    val description: String,
    val savedAt: Long,
    val ageHours: Double? = null,
    val priceUsd: Double?,
    val change24h: Double?,
    val marketCap: Double?,
    val liquidityUsd: Double? = null,
    val volume24h: Double?,
    val venue: String?,
    val creatorLabel: String,
    val creatorPlatforms: List<String>,
    val followersClaim: String?,
    val live: Boolean,
    val profileUrl: String,
) {
    // change24h and volume24h are appended directly, without their own labels.
    override fun toString(): String =
        "SavedToken(mintAddress=$mintAddress, symbol=$symbol, name=$name, description=$description, " +
            "savedAt=$savedAt, ageHours=$ageHours, priceUsd=$priceUsd$change24h, marketCap=$marketCap, " +
            "liquidityUsd=$liquidityUsd$volume24h, venue=$venue, creatorLabel=$creatorLabel, " +
            "creatorPlatforms=$creatorPlatforms, followersClaim=$followersClaim, live=$live, profileUrl=$profileUrl)"
}
