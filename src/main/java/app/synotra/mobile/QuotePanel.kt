/*
 * Shows a swap quote as a rounded card of label and value rows (amounts paid and received, a USD
 * rate, a fixed slippage and the price impact), ending with a note that it is only a quote. The
 * active tab decides which side is SOL, and amounts pass through a local number formatter.
 */
package app.synotra.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Full-width, centered, muted small text for a standalone status line.
 */
@Composable
private fun QuoteMessage(message: String) {
    Text(
        message,
        color = OnSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
fun QuotePanel(quote: SwapQuoteData, token: TokenDetailData, activeTab: String) {
    // When activeTab is "buy", SOL is paid and the token is received; any other tab value is
    // treated as a sell, so the two sides swap.
    val outValue = if (activeTab == "buy") {
        "${quote.outputAmount.formatNumber()} ${token.symbol}"
    } else {
        "${quote.outputAmount.formatNumber()} SOL"
    }
    val inValue = if (activeTab == "buy") {
        "${quote.inputAmount.formatNumber()} SOL"
    } else {
        "${quote.inputAmount.formatNumber()} ${token.symbol}"
    }
    // The rate appears only for a known, positive USD price; a null, zero or negative price shows
    // a dash.
    val rate = token.priceUsd?.takeIf { it > 0 }?.let { "1 ${token.symbol} ≈ ${priceUsdString(it)}" } ?: "—"
    val impact = formatImpactPct(quote.priceImpactPct)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(SurfaceElevated)
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Five fixed rows; the slippage figure is a constant, not read from the quote.
        listOf(
            "You Pay" to inValue,
            "You Receive" to outValue,
            "Rate" to rate,
            "Slippage" to "1.0%",
            "Price Impact" to impact
        ).forEachIndexed { index, row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    row.first,
                    color = OnSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                // The weighted spacer pushes each value to the right edge, so long values end in
                // an ellipsis on one line.
                Spacer(Modifier.weight(1f))
                Text(
                    row.second,
                    color = OnSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // Gaps go only between rows (indices 0 to 3), so the last row gets no trailing gap
            // before the separate spacer below.
            if (index < 4) Spacer(Modifier.height(8.dp))
        }
        Spacer(Modifier.height(8.dp))
        Text(
            "Quote only — not a submitted transaction",
            color = OnSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Uses the default locale, which is why a trailing comma is trimmed as well as a dot. Negative
 * values take the six-decimal branch.
 */
private fun Double.formatNumber(): String {
    // Values of 100 or more keep one decimal (1234.56 gives "1234.6"). Smaller values drop
    // trailing zeros and then a bare separator: 0.5 gives "0.500000", then "0.5"; 2.0 gives "2.",
    // then "2".
    return if (this >= 100) "%.1f".format(this)
    else "%.6f".format(this).trimEnd('0').trimEnd('.', ',')
}
