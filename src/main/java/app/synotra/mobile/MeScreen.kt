/*
 * Builds the "Me" tab as one scrolling LazyColumn from the wallet state and watchlist store passed
 * in. A LaunchedEffect keyed on the wallet address fetches the SOL balance through ApiClient and
 * holds it in local state, so the connected card can show it when it arrives. The sign-in and
 * disconnect buttons build SignInAction or DisconnectAction with the current wallet, the
 * controller and onWalletChanged, then run it on the screen's coroutine scope. MeLinkRow draws the
 * tappable link rows, and openBrowser opens the legal pages through an ACTION_VIEW intent,
 * ignoring any failure to start it.
 */
package app.synotra.mobile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * "Me" tab. Shows the connected wallet — or, when signed out, a sign-in
 * card — plus a small watchlist summary and about/legal links.
 */
@Composable
fun MeScreen(
    wallet: WalletState,
    walletController: WalletController,
    onWalletChanged: (WalletState) -> Unit,
    watchlistStore: WatchlistStore,
    onOpenAbout: () -> Unit,
) {
    // The initial value comes from the store's current() snapshot, so the first frame already
    // shows the real count rather than an empty list until the flow emits.
    val saved by watchlistStore.saved.collectAsState(initial = watchlistStore.current())
    // Coroutines started from this scope are cancelled when MeScreen leaves composition, which is
    // why the button callbacks launch here instead of suspending directly.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Wallet SOL balance. Refreshed whenever the connected address changes;
    // never blocks the UI — just omitted if the request fails.
    val solBalance = remember { mutableStateOf<String?>(null) }
    // Keyed on publicKey only, so the fetch restarts when the address changes. The old effect and
    // its child launch are cancelled, so a late reply for a previous address cannot overwrite the
    // new one.
    LaunchedEffect(wallet.publicKey) {
        // Clear first so the previous address's balance is never shown under a new address while
        // the request is in flight.
        solBalance.value = null
        // When there is no connected, non-blank address, no request is made and the balance stays
        // null, so its row is hidden.
        if (wallet.connected && wallet.publicKey.isNotBlank()) {
            launch {
                // Thrown errors, and replies that are unsuccessful or carry no data, leave the
                // value null. The card then simply omits the balance line.
                runCatching { ApiClient.getWalletBalance(wallet.publicKey) }
                    .onSuccess { resp ->
                        if (resp.success && resp.data != null) {
                            // Rounds to three decimals, for example sol = 1.23456 becomes "1.235
                            // SOL". String.format uses the device's default locale for the decimal
                            // separator.
                            solBalance.value = "${String.format("%.3f", resp.data.sol)} SOL"
                        }
                    }
            }
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Wallet or sign in
        item {
            if (wallet.connected) {
                SynoTraCard(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                modifier = Modifier
                                    .size(44.dp)
                                    .background(SecondaryContainer, CircleShape),
                                contentAlignment = Alignment.Center,
                            ) {
                                // Avatar initial: the first character of the key, uppercased
                                // ("abc…" gives "A", "7x…" gives "7"), or "?" when the key is
                                // empty.
                                Text(
                                    text = wallet.publicKey.firstOrNull()?.toString()?.uppercase() ?: "?",
                                    color = OnSecondaryContainer,
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                            Spacer(Modifier.width(12.dp))
                            // weight(1f) gives this column all the row width left after the 44dp
                            // avatar and the 12dp spacer.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    shortAddress(wallet.publicKey),
                                    color = OnSurface,
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Bold,
                                )
                                Text(
                                    "Signed in",
                                    color = Positive,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }
                        }
                        // The spacer and balance text are composed only once the fetch has stored
                        // a value, so a failed or pending request adds no gap.
                        solBalance.value?.let {
                            Spacer(Modifier.height(12.dp))
                            Text(
                                "Balance: $it",
                                color = OnSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        Spacer(Modifier.height(16.dp))
                        // The click handler cannot suspend, so the action is built from the wallet
                        // snapshot of this composition and invoked inside scope.launch.
                        OutlinedButton(
                            onClick = {
                                scope.launch { DisconnectAction(onWalletChanged, wallet, walletController)() }
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Disconnect wallet") }
                    }
                }
            } else {
                // The card receives the in-progress flag and the last error from the wallet state,
                // so it can show progress and failures of the SignInAction started by onConnect.
                WalletSignInCard(
                    connecting = wallet.connecting,
                    error = wallet.error,
                    onConnect = {
                        scope.launch { SignInAction(onWalletChanged, wallet, walletController)() }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        // Watchlist summary
        item {
            SynoTraCard(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Star,
                        contentDescription = null,
                        // Highlight the icon when there are saved tokens;
                        // stay muted when empty.
                        tint = if (saved.isNotEmpty()) Primary else OnSurfaceVariant,
                    )
                    Spacer(Modifier.width(12.dp))
                    // Pluralises by count: 0 gives "0 saved tokens", 1 gives "1 saved token", 3
                    // gives "3 saved tokens".
                    Text(
                        text = "${saved.size} saved token${if (saved.size == 1) "" else "s"} in your watchlist",
                        color = OnSurface,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }

        // About / legal links. Data sources opens the About screen.
        item {
            SynoTraCard(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(vertical = 4.dp)) {
                    MeLinkRow(Icons.Filled.Info, "About", onOpenAbout)
                    HorizontalDivider(thickness = 0.5.dp, color = OutlineVariant)
                    MeLinkRow(Icons.Filled.Person, "Data sources", onOpenAbout)
                    HorizontalDivider(thickness = 0.5.dp, color = OutlineVariant)
                    MeLinkRow(Icons.Filled.Lock, "Privacy policy") {
                        // External pages go through openBrowser, so a device with no app to handle
                        // the link just ignores the tap.
                        openBrowser(context, "https://legal.example/privacy.html")
                    }
                    HorizontalDivider(thickness = 0.5.dp, color = OutlineVariant)
                    MeLinkRow(Icons.Filled.Lock, "User agreement") {
                        openBrowser(context, "https://legal.example/eula.html")
                    }
                }
            }
        }

        // The disclaimer is the last list item, so it scrolls with the content below the link
        // card.
        item {
            Text(
                "Not financial advice. All values may contain inaccuracies. Data sources: DexScreener, Solscan, SwapScanner, Helius and pump.fun (when available).",
                color = OnSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * A full-width tappable row with a leading icon, a label that takes the remaining width, and a
 * trailing chevron. Both icons have no content description, so accessibility services announce
 * only the label.
 */
@Composable
fun MeLinkRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = OnSurfaceVariant)
        Spacer(Modifier.width(12.dp))
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = OnSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The auto-mirrored arrow flips to point left in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = OnSurfaceVariant)
    }
}

/** Open an external url in an Android browser / intent. */
private fun openBrowser(context: Context, url: String) {
    // startActivity throws when no installed app can handle the VIEW intent. runCatching discards
    // that, so the call returns without any feedback to the user.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
