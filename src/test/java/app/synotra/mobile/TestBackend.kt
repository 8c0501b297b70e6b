package app.synotra.mobile

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import android.content.Intent
import androidx.test.core.app.ActivityScenario
import com.solana.mobilewalletadapter.clientlib.StandInWallet
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn

/** One backend stand-in for the whole run; [reset] points the app at it with its data as shipped. */
object TestBackend {
    /**
     * Created on first use and not stopped here, so all test classes in one JVM share one server
     * and one port.
     */
    val server: BackendStandIn by lazy { BackendStandIn().start() }

    /**
     * Puts back everything a test may change (upstream state, wallet answer, wallet seed, base
     * URL), so tests pass in any order.
     */
    fun reset() {
        server.upstreamOk = true
        StandInWallet.answer = StandInWallet.Answer.Approve
        System.clearProperty("wallet.standin.seed")
        pointAt(server.baseUrl)
    }

    fun pointAt(url: String) {
        // A JVM-wide setting that stays until the next reset(). quoteFailureShowsItsError changes
        // it after a screen has loaded, and the next request then fails.
        System.setProperty("synotra.api.base", url)
    }

    // Mints and the wallet in the stand-in's data file.
    const val CHEF = "CheFR1coMint7xK2uD9qW4eZ5tY3bN8vL6mH1sA2pump"
    const val GAINZ = "GymGa1nzMint3pQ7wE5rT9yU2iK4jH6gF8dS1apump"
    const val MOON = "MoonWh1sperMint9zX8cV7bN6mQ5wE4rT3yU2ipump"
    const val WALLET = "jbjgRud6RUEtY9e1wmjPBW7G9Z1kTkVRaaEBazFq2cp"

    /** A base URL where nothing answers. */
    const val UNREACHABLE = "http://127.0.0.1:9/api"
}

/**
 * Passes as soon as one node matches. If none matches within 15 seconds, it fails with a timeout.
 */
fun ComposeTestRule.waitFor(matcher: SemanticsMatcher) =
    waitUntil(15_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))

fun ComposeTestRule.waitForNoText(text: String) =
    waitUntil(15_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

/** The next intent the app started, if any. */
fun nextStartedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
