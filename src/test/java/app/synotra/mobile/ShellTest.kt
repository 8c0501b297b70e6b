package app.synotra.mobile

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    init {
        TestBackend.reset()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnHomeAndTitlesFollowTheTab() {
        rule.onNodeWithText("Quest Compass").assertIsDisplayed()
        rule.onNodeWithText("Home").assertIsSelected()
        for (tab in listOf("Search", "Watchlist", "Me")) {
            rule.onNodeWithText(tab).performClick()
            // The top bar's title: not the tab itself, nor the search field's placeholder.
            rule.onNode(hasText(tab) and !isSelectable() and !hasSetTextAction()).assertIsDisplayed()
            rule.onNodeWithText("Quest Compass").assertDoesNotExist()
        }
        rule.onNodeWithText("Home").performClick()
        rule.onNodeWithText("Quest Compass").assertIsDisplayed()
    }
}
