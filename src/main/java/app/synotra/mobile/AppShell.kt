/*
 * Builds the app's root Compose UI: one composable picks between full-screen pages and a tabbed
 * shell, and the others draw that shell and its title bar. SynoTraApp owns the navigation and
 * wallet state and passes values down, and children report changes back through callbacks that set
 * those variables. MainShell shows the selected tab under a top bar and an optional offline
 * banner, with a bottom bar listing every MainTab. The connectivity flag and the wallet state are
 * read once at the root and handed to each screen.
 */
package app.synotra.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun SynoTraApp(walletController: WalletController) {
    // The store is built with the application context rather than the composition's own context,
    // and remember keeps one instance across recompositions.
    val context = LocalContext.current
    val watchlistStore = remember { WatchlistStore(context.applicationContext) }
    // The wallet is loaded once per composition; after that it changes only through the
    // onWalletChanged callbacks.
    var wallet by remember { mutableStateOf(walletController.load()) }
    // Only the selected tab survives activity recreation via rememberSaveable; the page flags
    // below use plain remember and reset to the shell.
    var tab by rememberSaveable { mutableStateOf(MainTab.Home) }
    var tokenDetail by remember { mutableStateOf<TokenDetailData?>(null) }
    var creatorSource by remember { mutableStateOf<CreatorSource?>(null) }
    var aboutOpen by remember { mutableStateOf(false) }
    // Screens receive the negation of this flag as their offline parameter.
    val online by ConnectivityMonitor.online.collectAsState()

    // Full-screen pages take precedence over the tabbed shell; a token opened from a creator page
    // shows over that page.
    when {
        aboutOpen -> {
            AboutScreen(onBack = { aboutOpen = false }, offline = !online)
        }
        // Precedence example: with both a token and a creator set, the token page shows, and its
        // back clears only tokenDetail, so the user returns to the creator page.
        tokenDetail != null -> {
            // Properties delegated with by cannot be smart-cast after the null check, so the value
            // is re-read and asserted non-null here.
            val detail = checkNotNull(tokenDetail)
            TokenDetailScreen(
                token = detail,
                wallet = wallet,
                walletController = walletController,
                onBack = { tokenDetail = null },
                watchlistStore = watchlistStore,
                offline = !online,
                onOpenCreator = { tokenDetail = null; creatorSource = it },
                onWalletChanged = { wallet = it },
            )
        }
        creatorSource != null -> {
            val source = checkNotNull(creatorSource)
            CreatorScreen(
                source = source,
                wallet = wallet,
                walletController = walletController,
                watchlistStore = watchlistStore,
                offline = !online,
                onBack = { creatorSource = null },
                onOpenToken = { tokenDetail = it },
            )
        }
        else -> {
            MainShell(
                selectedTab = tab,
                onSelectTab = { tab = it },
                wallet = wallet,
                walletController = walletController,
                onWalletChanged = { wallet = it },
                watchlistStore = watchlistStore,
                offline = !online,
                onOpenToken = { tokenDetail = it },
                onOpenCreator = { creatorSource = it },
                onOpenAbout = { aboutOpen = true },
            )
        }
    }
}

@Composable
fun MainShell(
    selectedTab: MainTab,
    onSelectTab: (MainTab) -> Unit,
    wallet: WalletState,
    walletController: WalletController,
    onWalletChanged: (WalletState) -> Unit,
    watchlistStore: WatchlistStore,
    offline: Boolean,
    onOpenToken: (TokenDetailData) -> Unit,
    onOpenCreator: (CreatorSource) -> Unit,
    onOpenAbout: () -> Unit,
) {
    // This keeps each tab's saved state, such as scroll position, while another tab is shown, so
    // switching back restores it.
    val tabSaveableStateHolder = rememberSaveableStateHolder()
    Scaffold(
        containerColor = Background,
        topBar = {
            RootTopBar(
                title = if (selectedTab == MainTab.Home) "Quest Compass" else selectedTab.label,
            )
        },
        bottomBar = {
            NavigationBar(
                containerColor = SurfaceVariant,
                modifier = Modifier.border(1.dp, OutlineVariant),
            ) {
                // Items appear in the enum's declaration order, and a tap only reports the item,
                // leaving the selection change to the caller.
                MainTab.entries.forEach { item ->
                    NavigationBarItem(
                        selected = selectedTab == item,
                        onClick = { onSelectTab(item) },
                        icon = { Icon(item.icon, contentDescription = item.label) },
                        label = { Text(item.label) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = OnSecondaryContainer,
                            selectedTextColor = OnSecondaryContainer,
                            indicatorColor = SelectedNavPill,
                            unselectedIconColor = OnSurfaceVariant,
                            unselectedTextColor = OnSurfaceVariant,
                        ),
                    )
                }
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            // The banner sits in the Column above the tab content and pushes it down rather than
            // covering it.
            if (offline) {
                OfflineBanner()
            }
            Box(Modifier.fillMaxSize()) {
                // The key is the tab's enum name, so each tab gets a separate, stable saved-state
                // slot.
                tabSaveableStateHolder.SaveableStateProvider(key = selectedTab.name) {
                    // The when is exhaustive over MainTab, so any new tab must get a branch here.
                    when (selectedTab) {
                        MainTab.Home -> HomeScreen(
                            watchlistStore = watchlistStore,
                            onOpenToken = onOpenToken,
                            onOpenCreator = onOpenCreator,
                        )
                        MainTab.Search -> SearchScreen(
                            watchlistStore = watchlistStore,
                            onOpenToken = onOpenToken,
                            onOpenCreator = onOpenCreator,
                        )
                        MainTab.Watchlist -> WatchlistScreen(
                            watchlistStore = watchlistStore,
                            onOpenToken = onOpenToken,
                            onOpenCreator = onOpenCreator,
                        )
                        MainTab.Me -> MeScreen(
                            wallet = wallet,
                            walletController = walletController,
                            onWalletChanged = onWalletChanged,
                            watchlistStore = watchlistStore,
                            onOpenAbout = onOpenAbout,
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun RootTopBar(
    title: String,
) {
    // Background comes before statusBarsPadding so it also fills the status-bar area, and height
    // comes after that padding, so the bar is the inset plus 56dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Background)
            .statusBarsPadding()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Long titles are cut to one line with an ellipsis, so the bar height stays fixed.
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            color = OnSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
