package app.synotra.mobile

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import android.content.Intent
import com.solana.mobilewalletadapter.clientlib.StandInWallet
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn

/** One backend stand-in for the whole run; [reset] points the app at it with its data as shipped. */
object TestBackend {
    val server: BackendStandIn by lazy { BackendStandIn().start() }

    fun reset() {
        server.upstreamOk = true
        StandInWallet.answer = StandInWallet.Answer.Approve
        pointAt(server.baseUrl)
    }

    fun pointAt(url: String) {
        System.setProperty("synotra.api.base", url)
    }

    /** A base URL where nothing answers. */
    const val UNREACHABLE = "http://127.0.0.1:9/api"
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForNoText(text: String) =
    waitUntil(15_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

/** The next intent the app started, if any. */
fun nextStartedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
