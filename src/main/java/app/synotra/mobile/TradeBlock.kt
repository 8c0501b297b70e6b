/*
 * Draws a buy/sell trading card for one token, plus helpers for a two-column stat grid, external
 * links and amount formatting. TradeBlock holds no state of its own: amounts, the quote, both
 * loading flags and the error flags all come from the caller, and each edit or tap goes back out
 * through a callback. A typical pass is: the user types an amount, Preview calls onGetQuote, and
 * the caller supplies a quote. The received amount and price impact are then derived from that
 * quote, and Approve calls onApprove. The link helpers launch ACTION_VIEW intents and drop any
 * exception they raise.
 */
package app.synotra.mobile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.math.BigDecimal

// Opens the link in an external app; failures are ignored.
internal fun RowScope.link(context: Context, url: String) {
    // startActivity throws ActivityNotFoundException when no installed app can open the URI, and
    // runCatching keeps that from reaching the caller.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

// Opens the swap's transaction on the explorer; failures are ignored.
internal fun ColumnScope.link(context: Context, swap: SubmittedSwap) {
    runCatching {
        // The swap signature is placed as-is as the last path segment of the explorer URL.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://solscan.io/tx/${swap.signature}")))
    }
}

/**
 * Shows a label above a value, each on one line. The label is clipped, while the value ends in an
 * ellipsis when too long. The color parameter tints only the value.
 */
@Composable
private fun DetailStat(
    label: String,
    value: String,
    color: Color = OnSurface,
    modifier: Modifier = Modifier,
) {
    Column(modifier) {
        Text(
            label,
            color = OnSurfaceVariant,
            letterSpacing = 0.5.sp,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
        )
        Spacer(Modifier.height(2.dp))
        Text(
            value,
            color = color,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

// Lays the stats out two per row.
@Composable
internal fun DetailStatGrid(stats: List<DetailStat>) {
    // This flag puts the 10dp gap only between rows, never above the first one.
    var isFirst = true
    // chunked(2) never yields an empty chunk, so pair[0] always exists. Five stats give rows of 2,
    // 2 and 1, and an empty list draws nothing.
    stats.chunked(2).forEach { pair ->
        if (!isFirst) Spacer(Modifier.height(10.dp))
        isFirst = false
        Row(Modifier.fillMaxWidth()) {
            DetailStat(
                pair[0].label,
                pair[0].value,
                pair[0].color,
                Modifier.weight(1f),
            )
            // A lone last stat still has weight 1f as the only weighted child, so it spans the
            // whole row rather than half of it.
            if (pair.size > 1) {
                Spacer(Modifier.width(12.dp))
                DetailStat(
                    pair[1].label,
                    pair[1].value,
                    pair[1].color,
                    Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * Any activeTab value other than "buy" shows the sell layout. The editable amount boxes and
 * Preview are disabled while either loading flag is set. Approve appears only once a quote exists.
 * The four message flags are shown independently, so several can stack.
 */
@Composable
fun TradeBlock(
    token: TokenDetailData,
    wallet: WalletState,
    activeTab: String,
    onTabChange: (String) -> Unit,
    buyAmount: String,
    onBuyAmount: (String) -> Unit,
    sellAmount: String,
    onSellAmount: (String) -> Unit,
    quoteResponse: SwapQuoteResponse?,
    quoteLoading: Boolean,
    prepareLoading: Boolean,
    tradeError: String?,
    walletCancel: Boolean,
    insufficientFunds: Boolean,
    noRoute: Boolean,
    onGetQuote: () -> Unit,
    onApprove: () -> Unit,
) {
    SynoTraCard(modifier = Modifier.fillMaxWidth()) {
        val isBuy = activeTab == "buy"
        Column {
            Row {
                TradeTabButton("buy", "Buy", activeTab, Modifier.weight(1f), onTabChange)
                Spacer(Modifier.width(Space2))
                TradeTabButton("sell", "Sell", activeTab, Modifier.weight(1f), onTabChange)
            }
            Spacer(Modifier.height(Space4))
            if (isBuy) {
                // On buy, the user enters SOL to spend and receives the token.
                AmountBox(
                    label = "You pay",
                    valueText = buyAmount,
                    onValueChange = onBuyAmount,
                    suffix = "SOL",
                    contentDescription = "SOL to spend on buy quote",
                    enabled = !quoteLoading && !prepareLoading,
                )
                Spacer(Modifier.height(Space3))
                // Read-only with a no-op change handler, and empty when there is no quote or its
                // data is null. outputAmount is read as token base units, so 1234500.0 with 6
                // decimals shows "1.2345".
                AmountBox(
                    label = "You receive",
                    valueText = quoteResponse?.data?.let { parseTokenUnits(it.outputAmount, token.decimals) }.orEmpty(),
                    onValueChange = {},
                    readOnly = true,
                    suffix = token.symbol,
                    contentDescription = "Estimated tokens received",
                )
            } else {
                // On sell, the user enters token units and receives SOL.
                AmountBox(
                    label = "You sell",
                    valueText = sellAmount,
                    onValueChange = onSellAmount,
                    suffix = token.symbol,
                    contentDescription = "Creator coins to sell",
                    enabled = !quoteLoading && !prepareLoading,
                )
                Spacer(Modifier.height(Space3))
                // Here outputAmount is read as lamports, so 1500000000.0 shows "1.5".
                AmountBox(
                    label = "You receive",
                    valueText = quoteResponse?.data?.let { lamportsToSolAmount(it.outputAmount) }.orEmpty(),
                    onValueChange = {},
                    readOnly = true,
                    suffix = "SOL",
                    contentDescription = "Estimated SOL received",
                )
            }

            // The row appears whenever a quote object exists, even if its data is null. In that
            // case the impact reads "—".
            if (quoteResponse != null) {
                Spacer(Modifier.height(Space3))
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(Scrim24, RoundedCornerShape(8.dp))
                        .padding(Space3),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(
                        "Price impact",
                        style = MaterialTheme.typography.bodySmall,
                        color = InkMuted,
                    )
                    Text(
                        formatImpactPct(quoteResponse.data?.priceImpactPct),
                        style = MaterialTheme.typography.bodySmall,
                        color = InkPrimary,
                    )
                }
            }

            Spacer(Modifier.height(Space4))
            Button(
                onClick = onGetQuote,
                enabled = !quoteLoading && !prepareLoading && when {
                    isBuy -> buyAmount.trim().isNotEmpty() &&
                            (buyAmount.trim().toDoubleOrNull()?.let { it > 0.0 } == true)
                    else -> sellAmount.trim().isNotEmpty() &&
                            (sellAmount.trim().toDoubleOrNull()?.let { it > 0.0 } == true)
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                // When both flags are set, "Preparing…" wins over "Getting quote…".
                if (quoteLoading || prepareLoading) {
                    CircularProgressIndicator(strokeWidth = 2.dp)
                    Spacer(Modifier.width(Space2))
                    Text(if (prepareLoading) "Preparing…" else "Getting quote…")
                } else {
                    Text(if (isBuy) "Preview buy" else "Preview sell")
                }
            }

            // Approve is disabled only during prepareLoading, so it stays tappable while a new
            // quote is loading. Its color depends on the tab.
            if (quoteResponse != null) {
                Spacer(Modifier.height(Space2))
                Button(
                    onClick = onApprove,
                    enabled = !prepareLoading,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (isBuy) PriceUp else AccentDanger,
                    ),
                ) {
                    if (prepareLoading) {
                        CircularProgressIndicator(strokeWidth = 2.dp)
                    } else {
                        Text("Approve and sign in wallet")
                    }
                }
            }

            // isNullOrEmpty lets tradeError be used as non-null below, and an empty string shows
            // nothing.
            if (!tradeError.isNullOrEmpty()) {
                Spacer(Modifier.height(Space2))
                Text(tradeError, style = MaterialTheme.typography.bodySmall, color = AccentDanger)
            }
            // The messages below follow a fixed order: error, cancellation, funds, then route.
            if (walletCancel) {
                Spacer(Modifier.height(Space2))
                Text("Signing was cancelled. Try again when ready.", style = MaterialTheme.typography.bodySmall, color = PriceWarn)
            }
            if (insufficientFunds) {
                Spacer(Modifier.height(Space2))
                Text(
                    "Wallet may not have enough balance or Token-2022 permits for this swap.",
                    style = MaterialTheme.typography.bodySmall,
                    color = PriceWarn,
                )
            }
            if (noRoute) {
                Spacer(Modifier.height(Space2))
                Text(
                    "No liquidity route on Raydium for this pair. Try a smaller amount or another token.",
                    style = MaterialTheme.typography.bodySmall,
                    color = InkMuted,
                )
            }
        }
    }
}

/**
 * Highlighted when its key equals activeTab. A tap always reports its own key, even if that tab is
 * already active.
 */
@Composable
private fun TradeTabButton(
    tab: String,
    label: String,
    activeTab: String,
    modifier: Modifier,
    onTabChange: (String) -> Unit,
) {
    // Compared against the same raw strings, "buy" or "sell", that TradeBlock passes in.
    val active = activeTab == tab
    Button(
        onClick = { onTabChange(tab) },
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(
            containerColor = if (active) AccentSecondary else StatusPillBackground,
            contentColor = if (active) Color.Black else InkRaised,
        ),
    ) {
        Text(label)
    }
}

/**
 * A bordered box holding a caption, a single-line field and a unit suffix. The field takes the
 * row's remaining width, and the suffix keeps its natural size.
 */
@Composable
private fun AmountBox(
    label: String,
    valueText: String,
    onValueChange: (String) -> Unit,
    readOnly: Boolean = false,
    suffix: String,
    enabled: Boolean = true,
    contentDescription: String,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .border(1.dp, SheetDivider, RoundedCornerShape(12.dp))
            .background(Scrim24, RoundedCornerShape(12.dp))
            .padding(Space3),
    ) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = InkMuted)
        Spacer(Modifier.height(Space1))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The caller owns the text: each keystroke goes to onValueChange, and the box shows
            // only what valueText passes back.
            BasicTextField(
                value = valueText,
                onValueChange = onValueChange,
                readOnly = readOnly,
                enabled = enabled,
                textStyle = MaterialTheme.typography.titleMedium.copy(color = InkPrimary),
                modifier = Modifier
                    .weight(1f)
                    .semantics { this.contentDescription = contentDescription },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            // The suffix is the currency unit, SOL or the token symbol, depending on which side of
            // the trade the box shows.
            Text(suffix, fontWeight = FontWeight.Bold, color = InkPrimary)
        }
    }
}

// Token units from base units; the feed gives no decimals, so 6 is assumed then.
fun parseTokenUnits(baseUnits: Double, decimals: Int?): String =
    BigDecimal.valueOf(baseUnits).movePointLeft(decimals ?: 6).stripTrailingZeros().toPlainString()

// SOL from lamports (1 SOL = 10^9 lamports).
fun lamportsToSolAmount(lamports: Double): String =
    BigDecimal.valueOf(lamports).movePointLeft(9).stripTrailingZeros().toPlainString()

// Price impact as a percentage with two decimals ("—" when unknown).
fun formatImpactPct(pct: String?): String = pct?.toDoubleOrNull()?.let { "%.2f%%".format(it) } ?: "—"
