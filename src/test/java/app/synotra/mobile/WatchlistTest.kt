package app.synotra.mobile

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.synotra.mobile.TestBackend.CHEF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WatchlistTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun pointAtBackend() = TestBackend.reset()

    /**
     * Each call builds a new store over the app's preferences. Checks made through store() read
     * back what another instance saved.
     */
    private fun store() = WatchlistStore(RuntimeEnvironment.getApplication())

    /**
     * Only mint, symbol, save time and price vary. Every other field is fixed.
     */
    private fun saved(mint: String, symbol: String, savedAt: Long, price: Double? = null) = SavedToken(
        mint, symbol, "$symbol name", "", savedAt, priceUsd = price, change24h = null, marketCap = null,
        volume24h = null, venue = null, creatorLabel = "anon", creatorPlatforms = emptyList(),
        followersClaim = null, live = false, profileUrl = "",
    )

    @Test
    fun savedFromHomeShowsOnTheWatchlistAndInMesCount() {
        launchApp()
        rule.waitForText("CHEF")
        rule.onNodeWithContentDescription("Save CHEF to watchlist").performClick()
        rule.onNodeWithContentDescription("Remove CHEF from watchlist").assertIsDisplayed()
        rule.onNodeWithText("Me").performClick()
        // The Me count must agree with the single token saved from Home.
        rule.onNodeWithText("1 saved token in your watchlist").assertIsDisplayed()
        rule.onNodeWithText("Watchlist").performClick()
        // This text sits inside a merged row, so it is only found in the unmerged tree.
        rule.onNodeWithText("Saved just now", useUnmergedTree = true).assertIsDisplayed()
        rule.onNodeWithContentDescription("Remove CHEF from watchlist").performClick()
        rule.onNodeWithText("No saved tokens yet").assertIsDisplayed()
    }

    @Test
    fun starsOnSearchCreatorAndDetailChangeAtOnce() {
        launchApp()
        rule.onNodeWithText("Search").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("chefrico")
        rule.waitFor(hasContentDescription("Save CHEF to watchlist"))
        rule.onNodeWithContentDescription("Save CHEF to watchlist").performClick()
        rule.onNodeWithContentDescription("Remove CHEF from watchlist").performClick()
        rule.onNodeWithContentDescription("Save CHEF to watchlist").assertIsDisplayed()

        // A selectable node shows the same "Doxed" text. Leaving it out clicks the creator label.
        rule.onNode(hasText("Doxed") and !isSelectable()).performClick()
        rule.waitFor(hasContentDescription("Save CHEF to watchlist"))
        rule.onNodeWithContentDescription("Save CHEF to watchlist").performClick()
        rule.onNodeWithContentDescription("Remove CHEF from watchlist").assertIsDisplayed()

        rule.onNodeWithText("Street-food recipes", substring = true).performClick()
        rule.onNodeWithContentDescription("Remove CHEF from watchlist").performClick()
        rule.onNodeWithContentDescription("Save CHEF to watchlist").assertIsDisplayed()
    }

    @Test
    fun savedTokensSurviveARestart() {
        // use closes the first scenario, so the second launch is a new activity and the star must
        // come from saved data.
        launchApp().use {
            rule.waitForText("CHEF")
            rule.onNodeWithContentDescription("Save CHEF to watchlist").performClick()
        }
        launchApp()
        rule.onNodeWithText("Watchlist").performClick()
        rule.onNodeWithContentDescription("Remove CHEF from watchlist").assertIsDisplayed()
    }

    @Test
    fun openingTheWatchlistRefreshesFiguresAndKeepsThemOnFailure() {
        // Saved with price 1.0 before launch while the backend cannot be reached. The refresh on
        // opening the watchlist then fails.
        store().toggle(saved(CHEF, "CHEF", System.currentTimeMillis(), price = 1.0))
        TestBackend.pointAt(TestBackend.UNREACHABLE)
        launchApp().use {
            rule.onNodeWithText("Watchlist").performClick()
            rule.onNodeWithText("$1.00", useUnmergedTree = true).assertIsDisplayed()
        }
        // A failed refresh must leave the stored price as it was.
        assertEquals(1.0, store().current().single().priceUsd!!, 0.0)

        TestBackend.reset()
        launchApp()
        rule.onNodeWithText("Watchlist").performClick()
        // Once the backend answers, opening the watchlist replaces price, liquidity and live state
        // in storage.
        rule.waitForText("$0.0042", substring = true)
        val refreshed = store().current().single()
        assertEquals(0.00421, refreshed.priceUsd!!, 0.0)
        assertEquals(385000.0, refreshed.liquidityUsd!!, 0.0)
        assertTrue(refreshed.live)
    }

    @Test
    fun storeTogglesNewestFirstRemovesAndSurvivesCorruptData() {
        val store = store()
        // toggle returns true when it adds. Newer savedAt values come first.
        assertTrue(store.toggle(saved("a", "A", 1)))
        assertTrue(store.toggle(saved("b", "B", 2)))
        assertEquals(listOf("b", "a"), store().current().map { it.mintAddress })
        // Matching is by mint alone. The different savedAt does not matter, and this call removes
        // "b" and returns false.
        assertFalse(store.toggle(saved("b", "B", 3)))
        store.remove("a")
        assertTrue(store().current().isEmpty())

        // commit() writes at once, so the next store reads the broken JSON. It must load as an
        // empty list rather than throw.
        RuntimeEnvironment.getApplication().getSharedPreferences("watchlist", 0).edit()
            .putString("saved_tokens_json", "[{not json").commit()
        assertTrue(store().current().isEmpty())
    }
}
