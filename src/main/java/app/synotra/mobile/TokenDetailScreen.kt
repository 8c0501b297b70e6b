/*
 * Shows one token's detail page: a toolbar with back and watchlist toggle, a header, a market
 * snapshot, creator context with source links, a trade block, and a card for the last submitted
 * swap. Tab and amount text are saveable state. A LaunchedEffect keyed on the tab, both amounts
 * and the mint address re-fetches a swap quote whenever any of them changes. Approving hands the
 * raw MutableState holders to submitSwap, which can then write the loading, error, cancel, funds,
 * route and submitted-swap flags that the trade block and signature card read back.
 */
package app.synotra.mobile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException

@Composable
fun TokenDetailScreen(
    token: TokenDetailData,
    wallet: WalletState,
    walletController: WalletController,
    onWalletChanged: (WalletState) -> Unit,
    watchlistStore: WatchlistStore,
    offline: Boolean,
    onBack: () -> Unit,
    onOpenCreator: (CreatorSource) -> Unit,
) {
    // Routes the system back gesture to the same onBack callback as the toolbar arrow.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seeds collectAsState with watchlistStore.current() so the first frame already shows the
    // right star before the flow emits; the token counts as saved when any entry has the same
    // mintAddress.
    val saved = watchlistStore.saved.collectAsState(watchlistStore.current()).value.any { it.mintAddress == token.mintAddress }
    // Tab and amount text use rememberSaveable so they survive configuration changes, while quote
    // state below uses plain remember and is rebuilt by the effect on recreation; the buy side
    // starts at "0.1" and the sell side starts empty.
    val activeTabState = rememberSaveable { mutableStateOf("buy") }
    var activeTab by activeTabState
    val buyAmountState = rememberSaveable { mutableStateOf("0.1") }
    var buyAmount by buyAmountState
    val sellAmountState = rememberSaveable { mutableStateOf("") }
    var sellAmount by sellAmountState
    var quoteResponse by remember { mutableStateOf<SwapQuoteResponse?>(null) }
    var quoteLoading by remember { mutableStateOf(false) }
    // Each flag is kept as its MutableState holder as well as a delegated value, because
    // submitSwap receives the holders and writes them directly while this function only reads
    // them.
    val prepareLoadingState = remember { mutableStateOf(false) }
    val prepareLoading by prepareLoadingState
    val submittedSwapState = remember { mutableStateOf<SubmittedSwap?>(null) }
    val submittedSwap by submittedSwapState
    val tradeErrorState = remember { mutableStateOf<String?>(null) }
    val tradeError by tradeErrorState
    val walletCancelledState = remember { mutableStateOf(false) }
    val walletCancelled by walletCancelledState
    val insufficientFundsState = remember { mutableStateOf(false) }
    val insufficientFunds by insufficientFundsState
    val noRouteState = remember { mutableStateOf(false) }
    var noRoute by noRouteState

    // Re-quote whenever the side, the entered amounts or the token change.
    LaunchedEffect(activeTab, buyAmount, sellAmount, token.mintAddress) {
        // Only the amount of the active side is quoted; editing the hidden side's text still
        // restarts the effect because sellAmount and buyAmount are both keys.
        val amountValue = if (activeTab == "buy") buyAmount else sellAmount
        val parsed = amountValue.toDoubleOrNull()
        // Blank, non-numeric or non-positive input such as "", "abc" or "0" clears the quote and
        // stops the spinner without calling the API; earlier error and no-route flags are left as
        // they were.
        if (parsed == null || parsed <= 0.0) {
            quoteResponse = null
            quoteLoading = false
            return@LaunchedEffect
        }
        // Flags are reset before the request so a previous error or no-route notice does not
        // linger while the new quote loads.
        quoteLoading = true
        noRoute = false
        tradeErrorState.value = null
        // A thrown failure leaves quoteResponse null via getOrNull, and its message, or the
        // fallback text, becomes the trade error.
        quoteResponse = runCatching {
            ApiClient.getSwapQuote(token.mintAddress, activeTab, parsed)
        }.onFailure {
            // runCatching also catches CancellationException, so it is rethrown to let the effect
            // be cancelled normally when a key changes instead of being shown as an error.
            if (it is CancellationException) throw it
            tradeErrorState.value = it.message ?: "Failed to get quote"
        }.getOrNull()
        // A response that arrives but reports success false only sets noRoute when its error text
        // contains "route" in any case, e.g. "No route found" gives true; other failures keep
        // noRoute false from the reset above.
        quoteResponse?.let {
            if (!it.success) {
                noRoute = it.error?.contains("route", ignoreCase = true) == true
            }
        }
        // Reached after both success and a caught failure; a cancelled run skips it, but the
        // restarted effect sets the flag again itself.
        quoteLoading = false
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(Surface)
                    .height(56.dp)
                    .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.Filled.ArrowBack,
                    contentDescription = "Back",
                    tint = OnSurfaceVariant,
                )
            }
            Spacer(modifier = Modifier.weight(1f))
            // toggleWatchlist goes through the store, and the saved flag then drives the icon, its
            // description and its tint.
            IconButton(onClick = { toggleWatchlist(watchlistStore, token) }) {
                Icon(
                    imageVector = if (saved) Icons.Filled.Star else Icons.Outlined.Star,
                    contentDescription =
                        if (saved) "Remove ${token.symbol} from watchlist" else "Save ${token.symbol} to watchlist",
                    tint = if (saved) Primary else OnSurfaceVariant,
                )
            }
        }

        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            Column(modifier = Modifier.padding(top = 16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Weight with fill false lets a long symbol shrink and ellipsize on one line,
                    // while the weighted spacer pushes the creator chip and live badge to the
                    // row's end.
                    Text(
                        text = token.symbol,
                        modifier = Modifier.weight(1f, fill = false),
                        fontWeight = FontWeight.Bold,
                        color = OnSurface,
                        style = MaterialTheme.typography.headlineMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // The live badge and its 8dp gap appear only when the creator is flagged live.
                    IdentityChip(token.creator.label)
                    if (token.creator.live) {
                        Spacer(modifier = Modifier.width(8.dp))
                        LiveBadge()
                    }
                }
                Text(
                    text = token.name,
                    color = OnSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }

            SynoTraCard(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = "MARKET SNAPSHOT",
                        fontWeight = FontWeight.SemiBold,
                        color = OnSurfaceVariant,
                        letterSpacing = 0.5.sp,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // Each value is formatted by its own helper; all values use OnSurface except
                    // the 24h change.
                    DetailStatGrid(
                        listOf(
                            DetailStat(label = "PRICE", value = priceUsdString(token.priceUsd), color = OnSurface),
                            DetailStat(
                                label = "24H %",
                                value = changePercent(token.change24h),
                                color =
                                    when {
                                        // Null and exactly zero change both fall to the neutral
                                        // colour; only a strictly positive or negative value is
                                        // tinted.
                                        token.change24h == null -> OnSurfaceVariant
                                        token.change24h > 0 -> Positive
                                        token.change24h < 0 -> NegativeSoft
                                        else -> OnSurfaceVariant
                                    },
                            ),
                            DetailStat(label = "MARKET CAP", value = formatCompact(token.marketCap), color = OnSurface),
                            DetailStat(label = "LIQUIDITY", value = formatCurrency(token.liquidityUsd), color = OnSurface),
                            DetailStat(label = "24H VOLUME", value = formatCompact(token.volume24h), color = OnSurface),
                            DetailStat(label = "AGE", value = ageString(token.ageHours), color = OnSurface),
                            DetailStat(label = "VENUE", value = venueLabel(token.venue), color = OnSurface),
                        ),
                    )
                    // The buys and sells line is shown only when txns24h is present.
                    token.txns24h?.let { txns ->
                        Spacer(modifier = Modifier.height(10.dp))
                        Row(modifier = Modifier.fillMaxWidth()) {
                            Text(
                                text = "TXNS 24H — BUYS ${txns.buys} · SELLS ${txns.sells}",
                                color = OnSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }

            SynoTraCard(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = "CREATOR CONTEXT",
                        fontWeight = FontWeight.SemiBold,
                        color = OnSurfaceVariant,
                        letterSpacing = 0.5.sp,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // A blank description is skipped together with its trailing spacer, so the
                    // sources list moves up.
                    if (token.description.isNotBlank()) {
                        Text(
                            text = "\"${token.description}\"",
                            color = OnSurface,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                    // The whole Sources label and button row is omitted when the token has no
                    // URLs.
                    val sourceUrls = token.sourceUrls
                    if (sourceUrls.isNotEmpty()) {
                        Text(
                            text = "Sources",
                            color = OnSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            sourceUrls.take(4).forEach { url ->
                                val label =
                                    when {
                                        "x.com" in url || "twitter.com" in url -> "X"
                                        "tiktok.com" in url -> "TikTok"
                                        "youtube.com" in url -> "YouTube"
                                        "dexscreener.com" in url -> "DexScreener"
                                        else -> "Source"
                                    }
                                // Each pill opens its own URL through link with the composition's
                                // context.
                                FilledTonalButton(
                                    onClick = { link(context, url) },
                                    shape = RoundedCornerShape(50),
                                    colors =
                                        ButtonDefaults.filledTonalButtonColors(
                                            containerColor = SurfaceElevated,
                                            contentColor = OnSurface,
                                        ),
                                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                                ) {
                                    Text(
                                        text = label,
                                        fontWeight = FontWeight.SemiBold,
                                        style = MaterialTheme.typography.labelMedium,
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Tab and amount edits from the trade block write the saveable state, which re-keys
            // the quote effect above.
            TradeBlock(
                token = token,
                wallet = wallet,
                activeTab = activeTab,
                onTabChange = { activeTab = it },
                buyAmount = buyAmount,
                onBuyAmount = { buyAmount = it },
                sellAmount = sellAmount,
                onSellAmount = { sellAmount = it },
                quoteResponse = quoteResponse,
                quoteLoading = quoteLoading,
                prepareLoading = prepareLoading,
                tradeError = tradeError,
                walletCancel = walletCancelled,
                insufficientFunds = insufficientFunds,
                noRoute = noRoute,
                onGetQuote = {},
                onApprove = {
                    submitSwap(
                        scope = scope,
                        activeTab = activeTabState,
                        buyAmount = buyAmountState,
                        sellAmount = sellAmountState,
                        walletState = wallet,
                        onWalletStateChange = onWalletChanged,
                        data = token,
                        prepareLoading = prepareLoadingState,
                        tradeError = tradeErrorState,
                        walletCancelledNotice = walletCancelledState,
                        insufficientBalance = insufficientFundsState,
                        noRouteAvailable = noRouteState,
                        walletController = walletController,
                        submittedSwap = submittedSwapState,
                    )
                },
            )

            // The signature card appears only once submittedSwap holds a value, and tapping it
            // calls the link overload that takes the swap.
            submittedSwap?.let { swap ->
                SubmittedSignatureCard(
                    signature = swap.signature,
                    time = formatSignatureTime(swap.timestamp),
                    onClick = { link(context, swap) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // Trailing space keeps the last card clear of the bottom edge when scrolled to the
            // end.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
