package app.synotra.mobile

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun pointAtBackend() = TestBackend.reset()

    private fun search(query: String) {
        launchApp()
        rule.onNodeWithText("Search").performClick()
        rule.onNodeWithText("Search creators & tokens").assertIsDisplayed()
        rule.onNode(hasSetTextAction()).performTextInput(query)
    }

    private fun chip(label: String) = rule.onNode(hasText(label) and isSelectable())

    private fun assertShown(vararg symbols: String) = symbols.forEach {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasContentDescription("Save $it to watchlist"))
    }

    @Test
    fun typingAQueryShowsTheMatches() {
        search("an")
        rule.waitForText("5 results")
        assertShown("PAM", "GAINZ", "MOON", "DANCE", "BYTE")
    }

    @Test
    fun labelAndPlatformChipsNarrowTheResults() {
        search("an")
        rule.waitForText("5 results")
        chip("Claimed").performClick()
        rule.waitForText("2 results")
        assertShown("PAM", "DANCE")
        chip("By platform").performClick()
        chip("X").performClick()
        rule.waitFor(hasContentDescription("Save BYTE to watchlist"))
        assertShown("PAM", "BYTE")
        rule.onNodeWithText("2 results").assertIsDisplayed()
        chip("All").performClick()
        rule.waitForText("5 results")
    }

    @Test
    fun noMatchSaysSo() {
        search("zzz")
        rule.waitForText("No matches for 'zzz'")
    }

    @Test
    fun failureRetriesWithTheCurrentQueryAndLabel() {
        TestBackend.pointAt(TestBackend.UNREACHABLE)
        launchApp()
        rule.onNodeWithText("Search").performClick()
        chip("Claimed").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("an")
        rule.waitForText("Retry")
        TestBackend.reset()
        rule.onNodeWithText("Retry").performClick()
        rule.waitForText("2 results")
        assertShown("PAM", "DANCE")
    }
}
