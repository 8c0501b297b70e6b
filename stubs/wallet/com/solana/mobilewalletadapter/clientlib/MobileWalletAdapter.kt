// Stand-in for com.solanamobile:mobile-wallet-adapter-clientlib-ktx (not served by any registry here).
// It plays one installed wallet app whose user approves every request: authorize returns its one
// account and a fresh auth token, and messages and transactions are signed with Ed25519 from the JDK
// under the account's key. Nothing is sent anywhere. The key comes from the seed in the system
// property "wallet.standin.seed"; a test's own call to StandInWallet.answer makes it refuse instead.
package com.solana.mobilewalletadapter.clientlib

import android.net.Uri
import androidx.activity.ComponentActivity
import com.solana.mobilewalletadapter.common.signin.SignInWithSolana
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.NamedParameterSpec
import java.util.UUID

class ActivityResultSender(val activity: ComponentActivity)

class ConnectionIdentity(val identityUri: Uri, val iconUri: Uri, val identityName: String)

class Blockchain(val id: String)

object Solana {
    val Mainnet = Blockchain("solana:mainnet")
}

class AuthorizedAccount(val publicKey: ByteArray, val accountLabel: String?)

class AuthorizationResult(val accounts: List<AuthorizedAccount>, val authToken: String)

class SignedMessage(val message: ByteArray, val signatures: Array<ByteArray>)

class SignMessagesResult(val messages: Array<SignedMessage>)

class SignAndSendTransactionsResult(val signatures: Array<ByteArray>)

sealed class TransactionResult<T> {
    class Success<T>(val payload: T, val authResult: AuthorizationResult) : TransactionResult<T>()
    class NoWalletFound<T>(val message: String) : TransactionResult<T>()
    class Failure<T>(val message: String?) : TransactionResult<T>()
}

/** The wallet app this stand-in plays. */
object StandInWallet {
    enum class Answer { Approve, NoWallet, Cancel }

    // The JDK's own provider: the Android runtime's (Conscrypt) can't be seeded.
    private const val JDK_PROVIDER = "SunEC"

    /** How the wallet answers the next requests; only a test's own call changes it. */
    @Volatile
    var answer = Answer.Approve

    private fun keys(): KeyPair {
        val seed = MessageDigest.getInstance("SHA-256")
            .digest(System.getProperty("wallet.standin.seed", "quest-compass-stand-in-wallet").toByteArray())
        val fixed = object : SecureRandom() {
            override fun nextBytes(bytes: ByteArray) {
                seed.copyInto(bytes, endIndex = bytes.size)
            }
        }
        return KeyPairGenerator.getInstance("Ed25519", JDK_PROVIDER)
            .apply { initialize(NamedParameterSpec.ED25519, fixed) }
            .generateKeyPair()
    }

    /** The account's 32-byte public key (the last 32 bytes of its X.509 encoding). */
    fun publicKey(): ByteArray = keys().public.encoded.takeLast(32).toByteArray()

    /** A 64-byte Ed25519 signature over [bytes]. */
    fun sign(bytes: ByteArray): ByteArray =
        Signature.getInstance("Ed25519", JDK_PROVIDER).run {
            initSign(keys().private)
            update(bytes)
            sign()
        }
}

class AdapterOperations internal constructor() {
    suspend fun signMessagesDetached(messages: Array<ByteArray>, addresses: Array<ByteArray>): SignMessagesResult =
        SignMessagesResult(messages.map { SignedMessage(it, addresses.map { _ -> StandInWallet.sign(it) }.toTypedArray()) }.toTypedArray())

    suspend fun signAndSendTransactions(transactions: Array<ByteArray>): SignAndSendTransactionsResult =
        SignAndSendTransactionsResult(transactions.map { StandInWallet.sign(it) }.toTypedArray())
}

class MobileWalletAdapter(val connectionIdentity: ConnectionIdentity) {
    var blockchain: Blockchain = Solana.Mainnet
    var authToken: String? = null

    suspend fun <T> transact(
        sender: ActivityResultSender,
        signInPayload: SignInWithSolana.Payload? = null,
        block: suspend AdapterOperations.(AuthorizationResult) -> T,
    ): TransactionResult<T> {
        when (StandInWallet.answer) {
            StandInWallet.Answer.NoWallet -> return TransactionResult.NoWalletFound("No wallet app installed")
            StandInWallet.Answer.Cancel -> return TransactionResult.Failure("The user cancelled the request")
            StandInWallet.Answer.Approve -> Unit
        }
        val auth = AuthorizationResult(
            listOf(AuthorizedAccount(StandInWallet.publicKey(), "Stand-in wallet")),
            UUID.randomUUID().toString(),
        )
        authToken = auth.authToken
        return TransactionResult.Success(AdapterOperations().block(auth), auth)
    }

    suspend fun disconnect(sender: ActivityResultSender) {
        authToken = null
    }
}
