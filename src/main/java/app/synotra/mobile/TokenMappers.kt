/*
 * Converts between the token models: a feed item becomes a detail record or a creator source, and
 * a saved token becomes a feed item. Fields the source model lacks are filled with null, false or
 * an empty list.
 */
package app.synotra.mobile

// ── Feed → detail / creator ──────────────────────────────────────────

fun FeedItem.toDetail() = TokenDetailData(
    mintAddress, symbol, name, description, priceUsd, change24h, marketCap, liquidityUsd,
    volume24h, ageHours, venue, txns24h, creator, sourceUrls, profileUrl,
    null, null, null, false,
)

/**
 * Copies the creator block's fields and the feed's links and names, and derives the handle query
 * from the source URLs together with the symbol.
 */
fun FeedItem.toCreatorSource() = CreatorSource(
    label = creator.label,
    platforms = creator.platforms,
    followersClaim = creator.followersClaim,
    live = creator.live,
    sourceUrls = sourceUrls,
    symbol = symbol,
    name = name,
    handleQuery = creatorHandleFromUrls(sourceUrls, symbol),
)

// ── Saved → feed ─────────────────────────────────────────────────────

fun SavedToken.toFeedItem() = FeedItem(
    mintAddress = mintAddress, symbol = symbol, name = name, description = description,
    priceUsd = priceUsd, change24h = change24h, marketCap = marketCap, liquidityUsd = liquidityUsd,
    volume24h = volume24h, ageHours = ageHours, venue = venue, txns24h = null,
    creator = CreatorBlock(creatorLabel, creatorPlatforms, followersClaim, live),
    sourceUrls = emptyList(), profileUrl = profileUrl,
)
