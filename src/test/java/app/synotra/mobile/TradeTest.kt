package app.synotra.mobile

import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextReplacement
import app.synotra.mobile.TestBackend.CHEF
import app.synotra.mobile.TestBackend.MOON
import app.synotra.mobile.TestBackend.WALLET
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender
import com.solana.mobilewalletadapter.clientlib.StandInWallet
import java.math.BigDecimal
import kotlin.math.floor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TradeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun pointAtBackend() = TestBackend.reset()

    /**
     * Waiting for "CHEF" shows the feed has loaded. Scrolling by the mint key brings the row on
     * screen before the description is clicked.
     */
    private fun openDetail(mint: String, description: String) {
        launchApp()
        rule.waitForText("CHEF")
        rule.onNode(hasScrollToKeyAction()).performScrollToKey(mint)
        rule.onNodeWithText(description, substring = true).performClick()
    }

    private fun enter(field: String, amount: String) =
        rule.onNodeWithContentDescription(field).performScrollTo().performTextReplacement(amount)

    private fun approve() = rule.onNodeWithText("Approve and sign in wallet").performScrollTo().performClick()

    private fun waitForReceive(field: String, amount: String) = rule.waitFor(hasContentDescription(field) and hasText(amount))

    /** [baseUnits] shown as whole units of a token with [decimals]. */
    private fun shown(baseUnits: Double, decimals: Int) =
        BigDecimal(floor(baseUnits).toLong()).movePointLeft(decimals).stripTrailingZeros().toPlainString()

    @Test
    fun buyEndsWithTheSubmittedSignature() {
        openDetail(CHEF, "Street-food recipes")
        enter("SOL to spend on buy quote", "0.5")
        // 0.5 SOL at $150 buys $75 of CHEF at $0.00421; CHEF has 6 decimals.
        val units = floor(0.5 * 150 / 0.00421 * 1e6).toLong()
        // 0.5 × 150 = $75, and 75 / 0.00421 ≈ 17814.7268 tokens. That is 17,814,726,840 base
        // units, shown as "17814.72684".
        waitForReceive("Estimated tokens received", shown(units.toDouble(), 6))
        // The price impact shown must be the backend's impact percentage.
        rule.onNodeWithText("0.02%").assertExists()
        approve()
        rule.waitForText("Swap submitted")
        val card = rule.onNodeWithText("Swap submitted")
        // The card's merged Text list holds its texts in order, and the second entry is the
        // signature.
        val signature = card.fetchSemanticsNode().config.getOrNull(SemanticsProperties.Text)!![1].text
        // This must match byte for byte the transaction /swap/prepare returns. The amount is
        // formatted as the Double 0.5, and units must equal the quote's floored output.
        val transaction = "swap:buy:$WALLET:0.5:$CHEF:$units".toByteArray()
        assertEquals(Base58Codec.encode(StandInWallet.sign(transaction)), signature)
        card.performScrollTo().performClick()
        // Tapping the card must start a view intent for the signature's explorer page.
        val intent = nextStartedActivity()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://solscan.io/tx/$signature", intent.dataString)

        // After a swap, the Me tab must still show the wallet as signed in.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Me").performClick()
        rule.onNodeWithText("Signed in").assertExists()
    }

    @Test
    fun sellQuotesSolAndNoAmountMeansNoQuote() {
        openDetail(CHEF, "Street-food recipes")
        rule.onNodeWithText("Sell").performScrollTo().performClick()
        enter("Creator coins to sell", "1000")
        // 1000 × 0.00421 = $4.21, and 4.21 / 150 ≈ 0.0280667 SOL. That floors to 28,066,666
        // lamports, shown as "0.028066666".
        waitForReceive("Estimated SOL received", shown(1000 * 0.00421 / 150 * 1e9, 9))
        // Zero and text that is not a number are both treated as no amount. The estimate empties,
        // preview is disabled and no approve button appears.
        for (amount in listOf("0", "abc")) {
            enter("Creator coins to sell", amount)
            waitForReceive("Estimated SOL received", "")
            rule.onNodeWithText("Preview sell").assertIsNotEnabled()
            rule.onNodeWithText("Approve and sign in wallet").assertDoesNotExist()
        }
    }

    @Test
    fun insufficientBalanceAndCancelledSigningShowTheirNotes() {
        openDetail(CHEF, "Street-food recipes")
        // The 10 SOL quote still succeeds. The failure only comes from approve, and that is the
        // note checked here.
        enter("SOL to spend on buy quote", "10")
        waitForReceive("Estimated tokens received", shown(10 * 150 / 0.00421 * 1e6, 6))
        approve()
        rule.waitForText("Insufficient balance or route failed")
        rule.onNodeWithText("Wallet may not have enough balance or Token-2022 permits for this swap.").assertExists()

        // This is a global setting. reset() sets it back to Approve before the next test.
        StandInWallet.answer = StandInWallet.Answer.Cancel
        enter("SOL to spend on buy quote", "1")
        waitForReceive("Estimated tokens received", shown(150 / 0.00421 * 1e6, 6))
        approve()
        rule.waitForText("Signing was cancelled. Try again when ready.")
    }

    @Test
    fun tokenWithoutRouteSaysSo() {
        // The missing route is reported on the detail screen before any amount is entered. Approve
        // can still be tapped and gives its own message.
        openDetail(MOON, "moon calls")
        rule.waitForText("No liquidity route on Raydium for this pair. Try a smaller amount or another token.")
        approve()
        rule.waitForText("No swap route available for this token right now")
    }

    @Test
    fun quoteFailureShowsItsError() {
        openDetail(CHEF, "Street-food recipes")
        // The switch comes after the detail has loaded, so only the quote request goes to the port
        // where nothing answers.
        TestBackend.pointAt(TestBackend.UNREACHABLE)
        enter("SOL to spend on buy quote", "0.5")
        rule.waitForText("Connection refused", substring = true)
    }

    @Test
    fun switchingSidesDuringSignInKeepsTheSideThatWasApproved() {
        // submitSwap is called directly so the side can change while the call is running. The
        // lambda flips it to "sell" during sign-in.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val controller = WalletController(ActivityResultSender(activity), activity.getSharedPreferences("wallet", 0))
        val side = mutableStateOf("buy")
        val submitted = mutableStateOf<SubmittedSwap?>(null)
        runBlocking {
            // The user taps Sell while the wallet's sign-in is still open.
            submitSwap(this, side, mutableStateOf("0.5"), mutableStateOf("1000"), WalletState(), { side.value = "sell" },
                ApiClient.getTokenDetail(CHEF), mutableStateOf(false), mutableStateOf(null), mutableStateOf(false),
                mutableStateOf(false), mutableStateOf(false), controller, submitted)
        }
        // The submitted swap must keep the side that was read before sign-in. A buy spends SOL.
        assertEquals("buy", submitted.value?.type)
        assertEquals("SOL", submitted.value?.inputSymbol)
    }

    @Test
    fun transactionsDecodeFromBase58ElseBase64() {
        // '=' is not in the Base58 alphabet, so this text can only be read as Base64.
        assertArrayEquals("Hello World!!".toByteArray(), decodeTransactionBytes("SGVsbG8gV29ybGQhIQ=="))
        assertArrayEquals("Hello World!".toByteArray(), decodeTransactionBytes("2NEpo7TZRRrLZSi2U"))
        // Base58 text that Base64 would read too.
        assertArrayEquals("Hello World!!".toByteArray(), decodeTransactionBytes("72k1xXWE6pgmLCU5Uk"))
    }
}
