/*
 * Renders the home feed of creator tokens and the card and market-stat layouts each feed row uses.
 * HomeScreen fetches up to 20 items through ApiClient.getFeed on first composition, on
 * pull-to-refresh and on retry. It keeps the result plus loading, refreshing and error flags in
 * remembered state, and picks a loading, error, empty or list view from them. Each list row is a
 * TokenCard, which lays out creator identity, text and a MarketRow and passes taps back through
 * callbacks. Saved state is read from WatchlistStore's saved flow and the star writes through the
 * same store, so a toggle shows up when the flow emits the new list.
 */
package app.synotra.mobile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * The home creator-coin feed. Owns the pull-to-refresh + loading/empty/error
 * state around a lazy list of [TokenCard]s.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    watchlistStore: WatchlistStore,
    onOpenToken: (TokenDetailData) -> Unit,
    onOpenCreator: (CreatorSource) -> Unit,
) {
    // Seeded with current() so the first frame already shows the right stars instead of waiting
    // for the flow's first emission.
    val savedTokens by watchlistStore.saved.collectAsState(initial = watchlistStore.current())
    // Held with remember, so these values survive recomposition but are rebuilt, and the feed
    // reloaded, when the composable leaves and re-enters composition.
    var items by remember { mutableStateOf<List<FeedItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var refreshing by remember { mutableStateOf(false) }
    var failureMessage by remember { mutableStateOf<String?>(null) }
    var upstreamStatusOk by remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()

    // Each call launches its own coroutine in the screen's scope. A failure keeps the previous
    // items, so an earlier list stays on screen after a failed refresh.
    fun load(isRefresh: Boolean = false) {
        scope.launch {
            // A pull sets only refreshing, so the indicator spins over the existing list. The
            // first load and the retry and empty-state actions set loading, which shows the
            // full-screen spinner only while items is empty.
            if (isRefresh) refreshing = true else loading = true
            // Cleared before the request so an old error does not block the list or empty state
            // once this load succeeds.
            failureMessage = null
            runCatching { ApiClient.getFeed(20) }
                .onSuccess {
                    // A successful response can still report the upstream as not ok. With no
                    // items, that case falls into the error branch below.
                    items = it.items; upstreamStatusOk = it.upstreamOk
                    if (it.upstreamOk && it.items.isEmpty()) upstreamStatusOk = true
                }
                .onFailure { failureMessage = it.message ?: "Failed to load feed"; upstreamStatusOk = false }
            // Reached after both the success and failure paths, so neither spinner is left
            // running.
            loading = false
            refreshing = false
        }
    }

    // Keyed on Unit, so the effect runs once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }

    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = { load(isRefresh = true) },
        modifier = Modifier.fillMaxSize(),
    ) {
        // Order matters. The spinner wins while the first load runs. An error only replaces an
        // empty list. The empty state needs a successful, upstream-ok response with no items. For
        // example, a failed pull with ten items already shown stays on the list and shows no
        // error.
        when {
            loading && items.isEmpty() ->
                LoadingState("Loading creator feed…")

            (failureMessage != null || !upstreamStatusOk) && items.isEmpty() ->
                // Full-feed failure: actionable error + a retry that re-runs
                // the load. Shown only when nothing rendered.
                ErrorState(
                    message = failureMessage ?: "Feed service unavailable",
                    onRetry = { load() },
                )

            // With a success that has upstreamOk true and an empty list, failureMessage is null,
            // so this branch is chosen.
            items.isEmpty() ->
                EmptyState(
                    title = "No creator tokens right now",
                    body = "Check back soon — creators launch new tokens every day.",
                    actionLabel = "Refresh",
                    onAction = { load() },
                )

            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Mint addresses are the lazy keys, so they must be unique within one response. A
                // repeated key makes LazyColumn throw.
                items(items, key = { it.mintAddress }) { item ->
                    TokenCard(
                        item = item,
                        isSaved = savedTokens.any { it.mintAddress == item.mintAddress },
                        onToggleSave = { watchlistStore.toggle(WatchlistStore.fromFeedItem(item)) },
                        onOpenToken = { onOpenToken(item.toDetail()) },
                        onOpenCreator = { onOpenCreator(item.toCreatorSource()) },
                    )
                }
            }
        }
    }
}

/**
 * A single creator-token row: creator identity at the top, then symbol, name
 * and description, the market grid, venue and age, and an optional caption.
 *
 * [savedAtCaption], when non-null, is shown as a separate caption line under
 * the venue/age row.
 */
@Composable
fun TokenCard(
    item: FeedItem,
    isSaved: Boolean,
    onToggleSave: () -> Unit,
    onOpenToken: () -> Unit,
    onOpenCreator: () -> Unit,
    savedAtCaption: String? = null,
) {
    // The whole card opens the token. The creator box and the star button below take their own
    // taps, so tapping them does not also open the token.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Surface),
        border = BorderStroke(1.dp, Outline),
        onClick = onOpenToken,
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                // Creator identity — tappable for the full passport.
                Box(
                    modifier = Modifier
                        .clickable(onClick = onOpenCreator)
                        .padding(vertical = 2.dp),
                ) {
                    // Wrapped in a clickable Box so the chip itself stays a plain label and the
                    // creator tap goes to onOpenCreator.
                    IdentityChip(label = item.creator.label)
                }
                // The badge and its gap are left out together, so a creator who is not live leaves
                // no stray 8dp space.
                if (item.creator.live) {
                    Spacer(Modifier.width(8.dp))
                    LiveBadge()
                }
                // The weighted spacer takes all leftover width and pushes the star to the trailing
                // edge.
                Spacer(Modifier.weight(1f))
                IconButton(onClick = onToggleSave) {
                    // The icon, tint and spoken description all follow isSaved, so the star only
                    // changes after the store's new saved list arrives.
                    Icon(
                        imageVector = if (isSaved) Icons.Filled.Star else Icons.Outlined.Star,
                        contentDescription = if (isSaved) {
                            "Remove ${item.symbol} from watchlist"
                        } else {
                            "Save ${item.symbol} to watchlist"
                        },
                        tint = if (isSaved) Primary else OnSurfaceVariant,
                    )
                }
            }

            Spacer(Modifier.height(4.dp))
            Text(
                text = item.symbol,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = OnSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = item.name,
                style = MaterialTheme.typography.bodyMedium,
                color = OnSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank description drops its spacer too, keeping the gap below the name the same as
            // when there is no description.
            if (item.description.isNotBlank()) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = item.description,
                    style = MaterialTheme.typography.bodyMedium,
                    color = OnSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // The creator's platforms + follower claim. Shown only when there
            // is something to show, so an empty creator adds no empty row.
            if (item.creator.platforms.isNotEmpty() || !item.creator.followersClaim.isNullOrBlank()) {
                Spacer(Modifier.height(10.dp))
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // At most four platform chips are shown, and any more are not rendered. The
                    // Row does not wrap, so wide chips can run out of width.
                    item.creator.platforms.take(4).forEach { PlatformChip(platform = it) }
                    // A null claim adds no chip.
                    item.creator.followersClaim
                        ?.let { FollowerClaimChip(claim = it) }
                }
            }

            Spacer(Modifier.height(12.dp))
            // MarketRow measures its own width and picks one or two rows of stats.
            MarketRow(item)

            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The venue appears both here and in MarketRow's VenueStat column.
                VenueLabel(label = item.venue)
                Spacer(Modifier.width(10.dp))
                Text(
                    text = ageString(item.ageHours),
                    style = MaterialTheme.typography.labelSmall,
                    color = OnSurfaceVariant,
                )
            }

            // HomeScreen leaves this null, so feed cards never show the caption line.
            if (savedAtCaption != null) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = savedAtCaption,
                    style = MaterialTheme.typography.labelSmall,
                    color = OnSurfaceVariant,
                )
            }

        }
    }
}

/** Market stats as labeled value columns; wraps into two rows below 360dp. */
@Composable
fun MarketRow(item: FeedItem) {
    // maxWidth is the width left inside the card's padding. In HomeScreen's list, a 360dp-wide
    // screen loses 16dp list padding and 16dp card padding on each side, giving 296dp, so the
    // two-row layout is used. The one-row layout needs a screen of at least 424dp.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        if (maxWidth < 360.dp) {
            Column {
                Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                    // Three weighted columns here and two in the second row, so at 296dp the
                    // columns are about 98.7dp and 148dp wide and do not line up across rows.
                    MarketStat("PRICE", priceUsdString(item.priceUsd), Modifier.weight(1f))
                    ChangeStat(item.change24h, Modifier.weight(1f))
                    MarketStat("MCAP", formatCompact(item.marketCap), Modifier.weight(1f))
                }
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                    MarketStat("VOLUME", formatCompact(item.volume24h), Modifier.weight(1f))
                    VenueStat(item.venue, Modifier.weight(1f))
                }
            }
        } else {
            // Five equal columns. At exactly 360dp each stat gets 72dp.
            Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                MarketStat("PRICE", priceUsdString(item.priceUsd), Modifier.weight(1f))
                ChangeStat(item.change24h, Modifier.weight(1f))
                MarketStat("MCAP", formatCompact(item.marketCap), Modifier.weight(1f))
                MarketStat("VOLUME", formatCompact(item.volume24h), Modifier.weight(1f))
                VenueStat(item.venue, Modifier.weight(1f))
            }
        }
    }
}

/**
 * The 24-hour change column: a fixed label over ChangeText, which receives the nullable value
 * unchanged.
 */
@Composable
private fun ChangeStat(value: Double?, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Text(
            "24H %",
            style = MaterialTheme.typography.labelSmall,
            color = OnSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.5.sp,
        )
        Spacer(Modifier.height(2.dp))
        ChangeText(value = value)
    }
}

/**
 * The venue column in MarketRow. It passes the nullable venue straight to VenueLabel, the same
 * call the card makes under the market stats.
 */
@Composable
private fun VenueStat(venue: String?, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Text(
            "VENUE",
            style = MaterialTheme.typography.labelSmall,
            color = OnSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.5.sp,
        )
        Spacer(Modifier.height(2.dp))
        VenueLabel(label = venue)
    }
}
