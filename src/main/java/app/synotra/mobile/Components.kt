/*
 * Shared Compose pieces for the app's screens: full-width offline, error, empty and loading
 * messages, a back-arrow top bar, placeholder rows, a bordered card, rounded chips, market figure
 * texts and wallet cards. ErrorState, EmptyState and LoadingState all lay out through
 * CenteredMessage, and the four chips all go through Pill, so spacing and shape change in one
 * place. Colours come from the Theme palette constants, plus plain white on the live badge, while
 * text styles come from MaterialTheme.typography. venueLabel and changePercent turn raw market
 * values into text; these functions only pick colour and style.
 */
package app.synotra.mobile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── Screen states ────────────────────────────────────────────────────

@Composable
fun OfflineBanner() {
    // The background is the same warning colour at 15% alpha, so the text reads in full PriceWarn
    // over a faint tint of itself.
    Text(
        "You're offline. Figures may be out of date.",
        modifier = Modifier
            .fillMaxWidth()
            .background(PriceWarn.copy(alpha = 0.15f))
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = PriceWarn,
        style = MaterialTheme.typography.labelMedium,
    )
}

/**
 * Top bar for pushed screens: the back icon calls onBack, and a long title is cut to one line with
 * an ellipsis.
 */
@Composable
fun SecondaryTopBar(title: String, onBack: () -> Unit) {
    // The background comes before statusBarsPadding, so the bar's colour reaches behind the status
    // bar. The height comes after it, so the 56 dp row sits below the inset instead of sharing
    // space with it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Background)
            .statusBarsPadding()
            .height(56.dp)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            // The "Back" description gives screen readers a label for the icon-only button.
            Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = OnSurfaceVariant)
        }
        Text(
            title,
            style = MaterialTheme.typography.titleLarge,
            color = OnSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Centres its content horizontally with 12 dp gaps and wide padding. It fills the width but not
 * the height, so in a taller parent the message sits at the top rather than in the vertical
 * middle.
 */
@Composable
private fun CenteredMessage(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Space3),
        content = content,
    )
}

/**
 * Shows the caller's message under a fixed heading. Retry only calls onRetry and holds no state
 * itself, so the caller must reset and reload.
 */
@Composable
fun ErrorState(message: String, onRetry: () -> Unit) {
    CenteredMessage {
        Text("Something went wrong", color = OnSurface, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text(message, color = OnSurfaceVariant, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        Button(onClick = onRetry) { Text("Retry") }
    }
}

/**
 * body defaults to subtitle, so either name works: EmptyState("x", subtitle = "y") shows "y", and
 * an explicit body wins over subtitle. With both null only the title shows. The button appears
 * only when actionLabel is non-null, and onAction defaults to doing nothing.
 */
@Composable
fun EmptyState(
    title: String,
    subtitle: String? = null,
    body: String? = subtitle,
    actionLabel: String? = null,
    onAction: () -> Unit = {},
) {
    CenteredMessage {
        Text(title, color = OnSurface, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        body?.let { Text(it, color = OnSurfaceVariant, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center) }
        actionLabel?.let { OutlinedButton(onClick = onAction) { Text(it) } }
    }
}

/**
 * An indeterminate spinner above the message, both centred through CenteredMessage.
 */
@Composable
fun LoadingState(message: String) {
    CenteredMessage {
        CircularProgressIndicator(color = Primary)
        Text(message, color = OnSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * A compact variant for use inside other content: a 16 dp spinner with a 2 dp stroke, then the
 * text after an 8 dp gap.
 */
@Composable
fun InlineLoadingRow(text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Primary, strokeWidth = 2.dp)
        Spacer(Modifier.width(Space2))
        Text(text, color = OnSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

/** Blank cards standing in for token rows while they load. */
@Composable
fun FeedPlaceholder() {
    Column(verticalArrangement = Arrangement.spacedBy(Space2)) {
        // Always three rows, each 96 dp tall, with the same 16 dp corners that SynoTraCard uses.
        repeat(3) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(96.dp)
                    .background(SurfaceElevated, RoundedCornerShape(16.dp)),
            )
        }
    }
}

// ── Cards and chips ──────────────────────────────────────────────────

@Composable
fun SynoTraCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // A Material Card with 16 dp corners, a Surface fill and a 1 dp Outline border. The caller's
    // modifier goes to the card itself.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Surface),
        border = BorderStroke(1.dp, Outline),
        content = content,
    )
}

/**
 * RoundedCornerShape(50) means 50 percent of the shape's size, so the ends are fully round
 * whatever the text length. maxLines = 1 keeps every chip one line tall.
 */
@Composable
private fun Pill(text: String, color: Color, background: Color) {
    Text(
        text,
        modifier = Modifier
            .background(background, RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

/** The creator's identity label (doxed, claimed or anon). */
@Composable
fun IdentityChip(label: String) = Pill(label.replaceFirstChar { it.uppercase() }, OnSecondaryContainer, SecondaryContainer)

@Composable
fun LiveBadge() = Pill("LIVE", Color.White, AccentDanger)

/**
 * Follower claims and platforms share StatusPillBackground and differ only in text colour.
 */
@Composable
fun FollowerClaimChip(claim: String) = Pill(claim, OnSurfaceVariant, StatusPillBackground)

@Composable
fun PlatformChip(platform: String) = Pill(platform, InkRaised, StatusPillBackground)

// ── Market figures ───────────────────────────────────────────────────

@Composable
fun VenueLabel(label: String?) {
    // The label may be null; venueLabel turns it into the text shown.
    Text(venueLabel(label), color = OnSurfaceVariant, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold)
}

/** The 24h change with its sign, green when up and red when down. */
@Composable
fun ChangeText(value: Double?) {
    // The colour follows the sign of value. For example, 3.2 gives Positive and -1.5 gives
    // NegativeSoft. Zero, null and NaN all fail both comparisons and fall back to
    // OnSurfaceVariant.
    Text(
        changePercent(value),
        color = when {
            value == null -> OnSurfaceVariant
            value > 0 -> Positive
            value < 0 -> NegativeSoft
            else -> OnSurfaceVariant
        },
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Stacks a small, letter-spaced label over its value with a 2 dp gap. The value is held to one
 * line, and with no overflow set, any excess is clipped rather than ellipsised.
 */
@Composable
fun MarketStat(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            color = OnSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.5.sp,
        )
        Spacer(Modifier.height(2.dp))
        Text(value, color = OnSurface, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

// ── Wallet ───────────────────────────────────────────────────────────

@Composable
fun WalletSignInCard(connecting: Boolean, error: String?, onConnect: () -> Unit, modifier: Modifier = Modifier) {
    // While connecting is true the button is disabled and its text changes, so this button cannot
    // call onConnect again mid-connect. A non-null error shows in red above the button.
    SynoTraCard(modifier = modifier) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(Space2)) {
            Text("Sign in with your Solana wallet", color = OnSurface, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(
                "Connect a Solana Mobile wallet to trade creator tokens. Signing in costs nothing and never grants custody.",
                color = OnSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            error?.let { Text(it, color = AccentDanger, style = MaterialTheme.typography.bodySmall) }
            Button(onClick = onConnect, enabled = !connecting, modifier = Modifier.fillMaxWidth()) {
                Text(if (connecting) "Connecting…" else "Connect wallet")
            }
        }
    }
}

/** The submitted swap's signature; tapping it opens the transaction. */
@Composable
fun SubmittedSignatureCard(signature: String, time: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // clickable is added to the caller's modifier before it reaches the card, so the whole card is
    // the tap target. The signature is held to two lines with an ellipsis.
    SynoTraCard(modifier = modifier.clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(Space1)) {
            Text("Swap submitted", color = Positive, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            Text(signature, color = OnSurface, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(time, color = OnSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            Text("View on Solscan", color = Primary, style = MaterialTheme.typography.labelMedium)
        }
    }
}
