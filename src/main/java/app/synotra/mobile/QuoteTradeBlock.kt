/*
 * Renders a token's trade panel: a buy/sell toggle, an amount field, a quote button, and a result
 * area with a confirm button and status messages. TradeBlock keeps no state of its own. The caller
 * owns the side, both amount strings and every flag, and each user action goes back through a
 * callback, so the screen changes only when the caller passes new values. The result slot shows at
 * most one of loading, no route, or a successful quote, checked in that order. The message lines
 * below it are shown independently, each through QuoteMessage.
 */
package app.synotra.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stateless trade form driven entirely by its parameters. buyValue and sellValue are kept apart,
 * and the field edits whichever one matches side. onConfirm serves both the approval button and
 * the Open Wallet button.
 */
@Composable
private fun TradeBlock(
    side: String,
    buyValue: String,
    sellValue: String,
    data: TokenDetailData,
    onSubmit: () -> Unit,
    isLoading: Boolean,
    noRoute: Boolean,
    response: SwapQuoteResponse?,
    isSubmitting: Boolean,
    onConfirm: () -> Unit,
    showInsufficient: Boolean,
    showCancelled: Boolean,
    errorMessage: String?,
    onSideChange: (String) -> Unit,
    onBuyChange: (String) -> Unit,
    onSellChange: (String) -> Unit,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "TRADE",
            color = OnSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.5.sp,
        )
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(ToggleContainer),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each pair is the value sent to onSideChange and the label shown. A tab is filled
            // with Primary only when side equals its value, so a side string other than "buy" or
            // "sell" leaves both tabs unfilled.
            listOf("buy" to "Buy", "sell" to "Sell").forEach { (value, label) ->
                val selected = side == value
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                        .clip(RoundedCornerShape(20.dp))
                        .background(if (selected) Primary else Color.Transparent)
                        .clickable { onSideChange(value) },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        label,
                        color = if (selected) OnPrimary else OnSurfaceVariant,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Any side other than "buy" counts as sell here, so an unexpected side value shows
        // sellValue and the token's symbol.
        val fieldValue = if (side == "buy") buyValue else sellValue
        // Buy amounts are entered in SOL and sell amounts in the token's own symbol.
        val fieldSymbol = if (side == "buy") "SOL" else data.symbol
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Surface)
                .border(1.dp, Outline, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BasicTextField(
                value = fieldValue,
                onValueChange = { next ->
                    if (next.isBlank() || next.matches(Regex("^\\d*\\.?\\d*$"))) {
                        // The edit goes to the callback for the current side, so switching sides
                        // shows the other side's stored amount rather than clearing it.
                        if (side == "buy") onBuyChange(next) else onSellChange(next)
                    }
                },
                modifier = Modifier.weight(1f),
                singleLine = true,
                textStyle = MaterialTheme.typography.titleMedium.copy(
                    color = OnSurface,
                    fontWeight = FontWeight.SemiBold,
                ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                fieldSymbol,
                color = OnSurfaceVariant,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        // This button has no enabled condition, so onSubmit fires even while a quote is loading or
        // the amount is empty. No amount check happens here.
        Button(
            onClick = onSubmit,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Primary,
                contentColor = OnPrimary,
            ),
        ) {
            Text("Get Quote")
        }
        Spacer(modifier = Modifier.height(12.dp))

        // Branch order sets priority: isLoading beats noRoute, which beats a stored response, so
        // an earlier quote stays hidden while a new one loads. A response whose success is not
        // true, or whose data is null, leaves this slot empty.
        when {
            isLoading -> InlineLoadingRow("Getting quote…")
            noRoute -> QuoteMessage("No swap route available for this token right now")
            response?.success == true && response.data != null -> {
                QuotePanel(response.data, data, side)
                Spacer(modifier = Modifier.height(16.dp))
                // The button is disabled while isSubmitting is true, so repeated taps cannot fire
                // onConfirm again until the caller clears the flag. Meanwhile the label becomes a
                // spinner with "Preparing…".
                Button(
                    onClick = onConfirm,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    enabled = !isSubmitting,
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Primary,
                        contentColor = OnPrimary,
                    ),
                ) {
                    if (isSubmitting) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = OnPrimary,
                            strokeWidth = 2.dp,
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        Text("Preparing…", fontWeight = FontWeight.SemiBold)
                    } else {
                        Text("Review & Approve in Wallet", fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }

        if (showInsufficient) {
            Spacer(modifier = Modifier.height(10.dp))
            QuoteMessage("Insufficient balance or route failed. Adjust your amount and try again.")
        }
        if (showCancelled) {
            Spacer(modifier = Modifier.height(10.dp))
            QuoteMessage("Swap cancelled — nothing was sent")
        }
        // errorMessage is hidden when the insufficient-balance or no-route message already covers
        // the failure, so only one explanation shows. It can still appear together with the
        // cancellation notice.
        if (errorMessage != null && !showInsufficient && !noRoute) {
            Spacer(modifier = Modifier.height(10.dp))
            QuoteMessage(errorMessage)
            // The match is case-insensitive and looks anywhere in the text, so "no wallet found"
            // or "Please install…" both add the Open Wallet button. That button calls the same
            // onConfirm as the approval button.
            if (errorMessage.contains("No wallet", ignoreCase = true) ||
                errorMessage.contains("Install", ignoreCase = true)
            ) {
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedButton(
                    onClick = onConfirm,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Open Wallet")
                }
            }
        }
    }
}

/**
 * Every status line uses the theme's error color and bodySmall style, including the non-error
 * cancellation notice.
 */
@Composable
private fun QuoteMessage(message: String) {
    Text(
        text = message,
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
    )
}
