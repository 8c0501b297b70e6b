/*
 * Builds one WalletController per activity creation from an activity-result sender and the private
 * "wallet" shared preferences, starts connectivity monitoring with the application context, then
 * sets the Compose content to the themed app root holding that controller.
 */
package app.synotra.mobile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val resultSender = ActivityResultSender(this)
        val prefs = getSharedPreferences("wallet", MODE_PRIVATE)
        val walletController = WalletController(resultSender, prefs)
        ConnectivityMonitor.start(applicationContext)
        setContent {
            SynoTraTheme {
                SynoTraApp(walletController = walletController)
            }
        }
    }
}
