/*
 * Shows a static About page: a back bar, an offline banner when offline is true, then a scrolling
 * column with the app name, a short description and a data-sources note. The system back press and
 * the bar's arrow both call the same onBack, so the caller decides where back leads.
 */
package app.synotra.mobile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun AboutScreen(onBack: () -> Unit, offline: Boolean) {
    // Routes the system back press through onBack while this screen is composed, instead of
    // leaving it to any outer handler.
    BackHandler(onBack = onBack)
    Column(modifier = Modifier.fillMaxSize()) {
        SecondaryTopBar(title = "About", onBack = onBack)
        // The banner sits outside the scrolling column, so it stays in view above the text while
        // the user scrolls.
        if (offline) {
            OfflineBanner()
        }
        // Only this inner column scrolls, and Space3 puts 12 dp between each text block.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(Space3),
        ) {
            // The app name comes from string resources, while the other texts here are literals in
            // code.
            Text(
                stringResource(R.string.app_name),
                color = OnSurface,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            Text(
                "A feed of Solana creator tokens: who launched each token, where the creator posts and how " +
                    "the token trades. Search by creator, token or platform, keep a watchlist, and buy or sell " +
                    "through your Solana wallet.",
                color = OnSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text("Data sources", color = OnSurface, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(
                "DexScreener, Solscan, SwapScanner, Helius and pump.fun (when available). Not financial advice; " +
                    "all values may contain inaccuracies.",
                color = OnSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
