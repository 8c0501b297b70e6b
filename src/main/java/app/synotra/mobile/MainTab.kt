/*
 * Lists the four main navigation tabs, each pairing a display label with a filled Material icon.
 */
package app.synotra.mobile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector

/** Main navigation tabs. */
enum class MainTab(val label: String, val icon: ImageVector) {
    /**
     * Declaration order sets each tab's ordinal and the order of entries.
     */
    Home("Home", Icons.Filled.Home),
    Search("Search", Icons.Filled.Search),
    Watchlist("Watchlist", Icons.Filled.Star),
    Me("Me", Icons.Filled.Person),
}
