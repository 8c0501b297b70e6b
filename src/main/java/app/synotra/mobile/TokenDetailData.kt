/*
 * Immutable record of a token's market figures, creator block and links, plus decimals, image,
 * native price and a quote-ready flag.
 */
package app.synotra.mobile

/**
 * Nullable fields may be unknown; toDetail fills the last four with null, null, null and false.
 */
data class TokenDetailData(
    val mintAddress: String, val symbol: String, val name: String, val description: String,
    val priceUsd: Double?, val change24h: Double?, val marketCap: Double?, val liquidityUsd: Double?,
    val volume24h: Double?, val ageHours: Double?, val venue: String?,
    val txns24h: Txns24h?, val creator: CreatorBlock,
    val sourceUrls: List<String>, val profileUrl: String,
    val decimals: Int?, val imageUrl: String?,
    val priceNative: String?, val quoteReady: Boolean,
)
