/*
 * Wraps a Solana Mobile Wallet Adapter client whose only persistent state is three
 * SharedPreferences entries: public key, account label and auth token. signIn authorizes, has the
 * wallet sign a fixed identity message, then stores those entries; load rebuilds a WalletState
 * from them without contacting the wallet. disconnect erases them, and signAndSendTransaction runs
 * its own wallet session. signIn reports failures through WalletState.error, while
 * signAndSendTransaction throws IllegalStateException instead.
 */
package app.synotra.mobile

import android.content.SharedPreferences
import android.net.Uri
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender
import com.solana.mobilewalletadapter.clientlib.ConnectionIdentity
import com.solana.mobilewalletadapter.clientlib.MobileWalletAdapter
import com.solana.mobilewalletadapter.clientlib.Solana
import com.solana.mobilewalletadapter.clientlib.TransactionResult
import com.solana.mobilewalletadapter.common.signin.SignInWithSolana

/**
 * Connects to a Solana mobile wallet (e.g. Phantom, Solflare) via the
 * Mobile Wallet Adapter (MWA). Sign-in proves wallet ownership with a
 * detached signature over a non-transaction identity message; transactions
 * are only signed through [signAndSendTransaction].
 */
class WalletController(
    private val sender: ActivityResultSender,
    private val prefs: SharedPreferences,
) {
    private val adapter = MobileWalletAdapter(
        connectionIdentity = ConnectionIdentity(
            identityUri = Uri.parse("https://wallet-portal.example"),
            iconUri = Uri.parse("favicon.ico"),
            identityName = "Quest Compass",
        ),
    ).apply {
        // Set once at construction, so the token read below is whatever was stored when this
        // controller was created; a later signIn only updates prefs.
        blockchain = Solana.Mainnet
        // Reuse the last stored authorization token
        authToken = prefs.getString(KEY_AUTH_TOKEN, null)
    }

    fun load(): WalletState {
        val key = prefs.getString(KEY_PUBLIC_KEY, null)
        val label = prefs.getString(KEY_ACCOUNT_LABEL, null)
        // Only the stored key decides the state: a missing or blank key (e.g. "") yields a
        // disconnected default even if a label is stored.
        return if (key.isNullOrBlank()) {
            WalletState()
        } else {
            WalletState(publicKey = key, accountLabel = label, connected = true)
        }
    }

    /** Runs MWA authorize + sign_in_with_solana. Suspends until the user responds. */
    suspend fun signIn(): WalletState {
        val signInPayload = SignInWithSolana.Payload(
            "wallet-portal.example",
            "Sign in to Quest Compass with your Solana wallet. This message proves you own " +
                "this wallet. It does not cost anything and never grants custody.",
        )
        // The block runs inside the wallet session after authorization and sign-in; the account it
        // returns becomes result.payload on Success.
        return when (val result = adapter.transact(sender, signInPayload) { signInResult ->
            val account = signInResult.accounts.firstOrNull()
                ?: error("No wallet account returned")
            // Belt-and-suspenders: prove key possession via a detached identity signature.
            // This message is NOT a transaction — it can never move funds.
            val message = SIGN_IN_MESSAGE.toByteArray(Charsets.UTF_8)
            // Signs only for the first returned account; the check below requires just one
            // non-empty signature list and does not verify the bytes.
            val signed = signMessagesDetached(arrayOf(message), arrayOf(account.publicKey))
            if (signed.messages.firstOrNull()?.signatures.isNullOrEmpty()) {
                error("Wallet did not return a signature for sign-in")
            }
            account
        }) {
            is TransactionResult.Success -> {
                val account = result.payload
                // Stored as base58 text, the same form load later returns as publicKey.
                val pubkey = Base58Codec.encode(account.publicKey)
                // The token from this session overwrites the stored one, so a controller created
                // later reuses it; apply writes asynchronously.
                prefs.edit()
                    .putString(KEY_PUBLIC_KEY, pubkey)
                    .putString(KEY_ACCOUNT_LABEL, account.accountLabel)
                    .putString(KEY_AUTH_TOKEN, result.authResult.authToken)
                    .apply()
                WalletState(publicKey = pubkey, accountLabel = account.accountLabel, connected = true)
            }
            is TransactionResult.NoWalletFound -> WalletState(
                error = "No Solana wallet app found. Install a Solana Mobile wallet (e.g. Phantom or " +
                    "Solflare) and try again.",
            )
            is TransactionResult.Failure -> WalletState(
                error = result.message?.let {
                    // Case-insensitive substring checks in order, so a message containing both
                    // words maps to the cancelled text; a null message uses the generic fallback.
                    when {
                        it.contains("cancelled", ignoreCase = true) ->
                            "Sign-in cancelled — nothing was sent."
                        it.contains("timeout", ignoreCase = true) ->
                            "The wallet request timed out. Please try again."
                        else -> it
                    }
                } ?: "Wallet sign-in failed. Please try again.",
            )
        }
    }

    suspend fun disconnect(): WalletState {
        // Best-effort deauthorize; always clear local state regardless.
        runCatching { adapter.disconnect(sender) }
        // Runs even when deauthorize throws, and clear removes every entry in this preferences
        // file, not just the three keys.
        prefs.edit().clear().apply()
        return WalletState()
    }

    /** Asks the wallet to sign + send a serialized transaction; returns the signature in base58. */
    suspend fun signAndSendTransaction(transaction: ByteArray): String {
        return when (val result = adapter.transact(sender) {
            signAndSendTransactions(arrayOf(transaction))
        }) {
            is TransactionResult.Success -> {
                val signatures = result.payload.signatures
                // One transaction is sent, so the first signature belongs to it; an empty array
                // throws instead of returning.
                val sig = signatures.firstOrNull()
                    ?: error("No signature returned from wallet")
                Base58Codec.encode(sig)
            }
            is TransactionResult.NoWalletFound -> error("No Solana wallet app found. Install a Solana Mobile wallet and try again.")
            is TransactionResult.Failure -> error(result.message ?: "Wallet rejected the transaction")
        }
    }

    /**
     * The keys are shared by load, signIn and the adapter setup; SIGN_IN_MESSAGE is the text
     * signed in signIn, separate from the sign-in payload statement.
     */
    private companion object {
        const val KEY_PUBLIC_KEY = "public_key"
        const val KEY_ACCOUNT_LABEL = "account_label"
        const val KEY_AUTH_TOKEN = "auth_token"

        const val SIGN_IN_MESSAGE =
            "Quest Compass sign-in — prove ownership of this wallet. This is an identity check only; " +
                "it is not a transaction."
    }
}
