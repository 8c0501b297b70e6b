/*
 * Shows a creator's profile: a header card built from the CreatorSource, followed by the tokens
 * found by searching the creator's handle. A LaunchedEffect keyed on the handle runs the search
 * and can narrow the results to items whose source URLs match the creator's own URLs. It writes
 * three remembered states (results, loading flag, error) that the layout then reads. The layout
 * shows an error state below the top bar, or a lazy list holding the header, a "Tokens" heading,
 * and then a placeholder, an empty message or token rows.
 */
package app.synotra.mobile

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException

@Composable
fun CreatorScreen(
    source: CreatorSource,
    wallet: WalletState,
    walletController: WalletController,
    watchlistStore: WatchlistStore,
    offline: Boolean,
    onBack: () -> Unit,
    onOpenToken: (TokenDetailData) -> Unit
) {
    // System back presses are routed to the same onBack callback as the top bar's back action, for
    // as long as this screen is composed.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null means no result has been stored yet; it stays null if the search fails, so no token
    // rows are drawn in that case.
    var searchResults by remember { mutableStateOf<List<FeedItem>?>(null) }
    // Starts true so the first frame shows the placeholder before the effect has run.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    val handleQuery = source.handleQuery
    // Keyed only on the handle: a new handle cancels the running search and starts again, while a
    // change to sourceUrls alone does not rerun it.
    LaunchedEffect(handleQuery) {
        // With no usable handle, no request is made and the list goes straight to the empty
        // message.
        if (source.handleQuery.isNullOrBlank()) {
            searchResults = emptyList()
            loading = false
            return@LaunchedEffect
        }
        loading = true
        // Clears an earlier failure so the list can show again while the new search runs.
        error = null
        // runCatching also catches coroutine cancellation, which is why onFailure rethrows
        // CancellationException instead of storing it as an error.
        runCatching { ApiClient.search(source.handleQuery, limit = 20) }
            .onSuccess { response ->
                searchResults = if (source.sourceUrls.isNotEmpty()) {
                    // Keep items whose source URLs mention the last path segment of one of the creator's URLs.
                    response.items.filter { item ->
                        item.sourceUrls.any { url ->
                            source.sourceUrls.any { u ->
                                val h = u.lowercase().split("/").lastOrNull { it.isNotBlank() }.orEmpty()
                                url.lowercase().contains(h)
                            }
                        }
                    }
                } else {
                    // Without creator URLs there is nothing to match against, so every search
                    // result is kept.
                    response.items
                }
            }
            .onFailure { if (it is CancellationException) throw it; error = it.message ?: "Search failed" }
        // Reached after both success and stored failure; when the effect is cancelled the rethrow
        // skips this line.
        loading = false
    }

    Column(modifier = Modifier.fillMaxSize()) {
        SecondaryTopBar(title = "Creator", onBack = onBack)
        // A failure replaces the whole list, header card included, and leaves only the top bar.
        if (error != null) {
            ErrorState(error!!, { })
        } else {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Header card.
                item {
                    SynoTraCard(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                IdentityChip(source.label)
                                // The live badge and its spacer appear only for live sources, so
                                // the label chip sits alone otherwise.
                                if (source.live) {
                                    Spacer(Modifier.width(8.dp))
                                    LiveBadge()
                                }
                            }
                            Spacer(Modifier.height(8.dp))
                            Text(
                                source.symbol,
                                style = MaterialTheme.typography.titleLarge,
                                fontWeight = FontWeight.Bold,
                                color = OnSurface
                            )
                            Text(
                                source.name,
                                style = MaterialTheme.typography.bodyMedium,
                                color = OnSurfaceVariant
                            )
                            // The follower chip and its spacing are skipped when the claim is null
                            // or blank.
                            if (!source.followersClaim.isNullOrBlank()) {
                                Spacer(Modifier.height(6.dp))
                                FollowerClaimChip(source.followersClaim)
                            }
                            if (source.platforms.isNotEmpty()) {
                                Spacer(Modifier.height(10.dp))
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    source.platforms.forEach { PlatformChip(it) }
                                }
                            }
                            if (source.sourceUrls.isNotEmpty()) {
                                Spacer(Modifier.height(12.dp))
                                Text("Sources", style = MaterialTheme.typography.labelSmall, color = OnSurfaceVariant)
                                Spacer(Modifier.height(6.dp))
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    source.sourceUrls.take(4).forEach { url ->
                                        val label = when {
                                            "x.com" in url || "twitter.com" in url -> "X"
                                            "tiktok.com" in url -> "TikTok"
                                            "youtube.com" in url -> "YouTube"
                                            "dexscreener.com" in url -> "DexScreener"
                                            else -> "Link"
                                        }
                                        FilledTonalButton(
                                            onClick = {
                                                runCatching {
                                                    // Failures such as having no app to handle the URI
                                                    // are caught, so a tap then does nothing rather than
                                                    // crashing the screen.
                                                    context.startActivity(
                                                        Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                                    )
                                                }
                                            },
                                            colors = ButtonDefaults.filledTonalButtonColors(containerColor = SurfaceElevated, contentColor = OnSurface),
                                            shape = RoundedCornerShape(50),
                                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp)
                                        ) { Text(label, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold) }
                                    }
                                }
                            }
                        }
                    }
                }

                item { Text("Tokens", style = MaterialTheme.typography.titleMedium, color = OnSurface, fontWeight = FontWeight.Bold) }

                // While the search runs, one placeholder takes the place of all token rows.
                if (loading) {
                    item { FeedPlaceholder() }
                } else {
                    val list = searchResults
                    // An empty list shows the explanatory message; a null list (failed search)
                    // adds no rows after the heading.
                    if (list != null && list.isEmpty()) {
                        item { EmptyState("No Solana tokens found for this creator. Not verified as a Creator Coin.") }
                    } else if (list != null) {
                        // Rows are keyed by mint address so they keep their identity across
                        // recompositions; LazyColumn requires these keys to be unique within the
                        // list.
                        items(list.size, key = { list[it].mintAddress }) { index ->
                            CreatorTokenRow(list, watchlistStore, onOpenToken = onOpenToken)(this, index)
                        }
                    }
                }
            }
        }
    }
}
