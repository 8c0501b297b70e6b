// Stand-in for the Android host that launches the app (this machine has no device): starts the
// backend stand-in, points ApiClient at it, starts MainActivity under Robolectric as a launcher
// would, waits until the screen settles, prints the text the screen shows (its semantics tree) and
// writes a screenshot to target/screen.png. Run by the README's start command.
package standin

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import app.synotra.mobile.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = BackendStandIn().start()
        System.setProperty("synotra.api.base", backend.baseUrl)
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(15_000) { rule.onAllNodesWithText("Loading creator feed…").fetchSemanticsNodes().isEmpty() }
            rule.waitForIdle()
            println(rule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
            val png = File("target/screen.png")
            png.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${png.absolutePath}")
        }
        backend.stop()
    }
}
