/*
 * Runs a token swap from a screen's inputs to a wallet-signed transaction. It parses the amount
 * for the active tab, signs in when the wallet is not connected, asks the server to prepare a
 * transaction, decodes it, and hands it to the wallet to sign and send. Every outcome is reported
 * through caller-owned MutableState flags, and each exit inside the coroutine clears the loading
 * flag first. A small helper passes the token to a watchlist store.
 */
package app.synotra.mobile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Validates the entered amount, signs in if needed, prepares and signs the swap,
// then reports the outcome through the screen's state flags.
internal fun submitSwap(
    scope: CoroutineScope,
    activeTab: MutableState<String>,
    buyAmount: MutableState<String>,
    sellAmount: MutableState<String>,
    walletState: WalletState,
    onWalletStateChange: (WalletState) -> Unit,
    data: TokenDetailData,
    prepareLoading: MutableState<Boolean>,
    tradeError: MutableState<String?>,
    walletCancelledNotice: MutableState<Boolean>,
    insufficientBalance: MutableState<Boolean>,
    noRouteAvailable: MutableState<Boolean>,
    walletController: WalletController,
    submittedSwap: MutableState<SubmittedSwap?>
) {
    val direction = activeTab.value
    // Any tab value other than "buy" reads the sell amount. Inputs such as "abc", "0" or "-1"
    // return here synchronously, before any flag is reset or the loading flag is set.
    val amountValue = (if (direction == "buy") buyAmount.value else sellAmount.value).toDoubleOrNull()
    if (amountValue == null || amountValue <= 0) return

    scope.launch {
        // The flags from a previous attempt are cleared so that an old notice does not linger
        // beside a new result.
        prepareLoading.value = true
        tradeError.value = null
        walletCancelledNotice.value = false
        insufficientBalance.value = false
        noRouteAvailable.value = false

        var current = walletState
        if (!current.connected) {
            onWalletStateChange(current.copy(connecting = true, error = null))
            // A thrown sign-in error becomes a disconnected WalletState that carries the message,
            // so the callback below reports success and failure in the same way.
            current = runCatching { walletController.signIn() }
                .getOrElse { WalletState(error = it.message ?: "Sign-in failed") }
            onWalletStateChange(current)
            if (!current.connected) {
                prepareLoading.value = false
                tradeError.value = current.error ?: "Sign-in failed"
                return@launch
            }
        }

        val prepared = runCatching {
            // This uses the public key from the state after sign-in, not from the walletState
            // argument.
            ApiClient.prepareSwap(direction, current.publicKey, amountValue, data.mintAddress)
        }.getOrElse { error ->
            prepareLoading.value = false
            tradeError.value = error.message ?: "Failed to prepare swap"
            return@launch
        }

        if (!prepared.success) {
            prepareLoading.value = false
            val message = prepared.error ?: "Swap preparation failed"
            // The "insufficient" check runs before the "route" check. For example, "insufficient
            // liquidity on route" sets only insufficientBalance.
            if (message.contains("insufficient", ignoreCase = true)) {
                insufficientBalance.value = true
                tradeError.value = "Insufficient balance or route failed"
            } else if (message.contains("route", ignoreCase = true)) {
                noRouteAvailable.value = true
                tradeError.value = "No swap route available for this token right now"
            } else {
                tradeError.value = message
            }
            return@launch
        }

        val transactionEncoded = prepared.data?.transaction
        if (transactionEncoded.isNullOrBlank()) {
            prepareLoading.value = false
            tradeError.value = "Failed to create transaction"
            return@launch
        }

        // A decode exception and a null result both become the same user-facing error.
        val transactionBytes = runCatching { decodeTransactionBytes(transactionEncoded) }.getOrNull()
        if (transactionBytes == null) {
            prepareLoading.value = false
            tradeError.value = "Invalid transaction data returned"
            return@launch
        }

        runCatching { walletController.signAndSendTransaction(transactionBytes) }
            .onSuccess { signature ->
                prepareLoading.value = false
                // On a buy, SOL is spent and the token is received; on a sell, the symbols swap.
                // The expected output may be null if the server omits it.
                submittedSwap.value = SubmittedSwap(
                    signature = signature,
                    timestamp = System.currentTimeMillis(),
                    type = direction,
                    inputAmount = amountValue,
                    inputSymbol = if (direction == "buy") "SOL" else data.symbol,
                    outputAmount = prepared.data?.expectedOutput,
                    outputSymbol = if (direction == "buy") data.symbol else "SOL"
                )
            }
            .onFailure { error ->
                prepareLoading.value = false
                val message = error.message ?: ""
                when {
                    // The checks run in order and the first match wins. A cancellation shows only
                    // the cancel notice and leaves tradeError null.
                    message.contains("No wallet", ignoreCase = true) ->
                        tradeError.value = "No Solana wallet app found. Install a Solana Mobile wallet and try again."
                    message.contains("cancel", ignoreCase = true) ->
                        walletCancelledNotice.value = true
                    message.contains("insufficient", ignoreCase = true) -> {
                        insufficientBalance.value = true
                        tradeError.value = "Insufficient balance or route failed"
                    }
                    else -> tradeError.value = message
                }
            }
    }
}

internal fun toggleWatchlist(watchlistStore: WatchlistStore, data: TokenDetailData) {
    watchlistStore.toggle(WatchlistStore.fromDetail(data))
}
