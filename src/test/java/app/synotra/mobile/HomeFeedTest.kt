package app.synotra.mobile

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import app.synotra.mobile.TestBackend.CHEF
import org.json.JSONArray
import androidx.compose.ui.test.hasContentDescription
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun pointAtBackend() = TestBackend.reset()

    @Test
    fun homeShowsOneCardPerToken() {
        launchApp()
        rule.waitForText("CHEF")
        for (text in listOf("Doxed", "LIVE", "Chef Rico Coin", "Street-food recipes from Rico's live kitchen streams.",
            "tiktok", "youtube", "1.2M followers", "$0.0042", "+12.50%", "4.2M", "1.3M", "2d 4h")) {
            rule.onNodeWithText(text, useUnmergedTree = true).assertIsDisplayed()
        }
        rule.onNode(hasScrollToKeyAction()).performScrollToKey("ByteBardMint6yU8iP1aS3dF5gH7jK9zX2cV4bNpump")
        rule.onNodeWithText("BYTE", useUnmergedTree = true).assertIsDisplayed()
    }

    @Test
    fun tappingACardOpensItsDetail() {
        launchApp()
        rule.waitForText("CHEF")
        rule.onNodeWithText("Chef Rico Coin", substring = true).performClick()
        rule.onNodeWithText("MARKET SNAPSHOT").assertIsDisplayed()
        for (text in listOf("$0.0042", "+12.50%", "4.2M", "$385K", "1.3M", "2d 4h", "raydium",
            "TXNS 24H — BUYS 1840 · SELLS 1312")) {
            rule.onNodeWithText(text).assertIsDisplayed()
        }
        rule.onNode(hasScrollToKeyAction().not() and hasText("TikTok")).performClick()
        val intent = nextStartedActivity()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.tiktok.com/@chefrico", intent.dataString)
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Quest Compass").assertIsDisplayed()
    }

    @Test
    fun creatorChipOpensTheCreatorsTokens() {
        val scenario = launchApp()
        rule.waitForText("CHEF")
        rule.onNodeWithText("Doxed").performClick()
        rule.onNodeWithText("Creator").assertIsDisplayed()
        rule.onNodeWithText("TikTok").assertIsDisplayed()
        rule.waitFor(hasContentDescription("Save CHEF to watchlist"))
        rule.onNodeWithText("Street-food recipes", substring = true).performClick()
        rule.onNodeWithText("MARKET SNAPSHOT").assertIsDisplayed()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Tokens").assertIsDisplayed()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Quest Compass").assertIsDisplayed()
    }

    @Test
    fun creatorPageDropsResultsFromOtherCreatorsUrls() {
        val data = BackendStandIn.defaultData()
        data.getJSONArray("tokens").getJSONObject(0).put("description", "Cooking with pixelpam")
        data.getJSONArray("tokens").getJSONObject(1).put("sourceUrls", JSONArray(listOf("https://x.com/pixelpam/")))
        val backend = BackendStandIn(data).start()
        TestBackend.pointAt(backend.baseUrl)
        launchApp()
        rule.waitForText("PAM")
        rule.onNodeWithText("Claimed").performClick()
        rule.waitFor(hasContentDescription("Save PAM to watchlist"))
        rule.onNodeWithContentDescription("Save CHEF to watchlist").assertDoesNotExist()
        backend.stop()
    }

    @Test
    fun feedErrorRetriesUntilTheBackendAnswers() {
        TestBackend.pointAt(TestBackend.UNREACHABLE)
        launchApp()
        rule.waitForText("Connection refused", substring = true)
        TestBackend.reset()
        rule.onNodeWithText("Retry").performClick()
        rule.waitForText("CHEF")
    }

    @Test
    fun emptyFeedOffersRefresh() {
        val empty = BackendStandIn(BackendStandIn.defaultData().put("tokens", JSONArray())).start()
        TestBackend.pointAt(empty.baseUrl)
        launchApp()
        rule.waitForText("No creator tokens right now")
        rule.onNodeWithText("Refresh").assertIsDisplayed()
        empty.stop()
    }

    @Test
    fun creatorHandleComesFromAnXOrTikTokUrl() {
        assertEquals("pixelpam", creatorHandleFromUrls(listOf("https://x.com/pixelpam"), "PAM"))
        assertEquals("@chefrico", creatorHandleFromUrls(listOf("https://www.youtube.com/watch?v=a1", "https://www.tiktok.com/@chefrico"), "CHEF"))
        assertEquals("GAINZ", creatorHandleFromUrls(listOf("https://www.youtube.com/@gymgainz"), "GAINZ"))
    }

    @Test
    fun creatorWithoutMatchingTokensSaysSo() {
        val backend = BackendStandIn().start()
        TestBackend.pointAt(backend.baseUrl)
        launchApp()
        rule.waitForText("CHEF")
        backend.data.getJSONArray("tokens").remove(0)
        rule.onNodeWithText("Doxed").performClick()
        rule.waitForText("No Solana tokens found for this creator. Not verified as a Creator Coin.")
        backend.stop()
    }
}
