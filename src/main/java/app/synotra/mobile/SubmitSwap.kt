package app.synotra.mobile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun getActiveTab(state: MutableState<String>): String = state.value

private fun getBuyAmount(state: MutableState<String>): String = state.value

private fun getSellAmount(state: MutableState<String>): String = state.value

private fun getQuote(state: MutableState<SwapQuoteResponse?>): SwapQuoteResponse? = state.value

private fun getFlag(state: MutableState<Boolean>): Boolean = state.value

private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getPrepareLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setPrepareLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getSubmittedSwap(state: MutableState<SubmittedSwap?>): SubmittedSwap? = state.value

private fun setSubmittedSwap(state: MutableState<SubmittedSwap?>, value: SubmittedSwap?) {
    state.value = value
}

private fun getTradeError(state: MutableState<String?>): String? = state.value

private fun setTradeError(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun getWalletCancel(state: MutableState<Boolean>): Boolean = state.value

private fun setWalletCancel(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getInsufficientFunds(state: MutableState<Boolean>): Boolean = state.value

private fun setInsufficientFunds(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getNoRoute(state: MutableState<Boolean>): Boolean = state.value

private fun setNoRoute(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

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
    val direction = getActiveTab(activeTab)
    val amountValue = (if (direction == "buy") getBuyAmount(buyAmount) else getSellAmount(sellAmount)).toDoubleOrNull()
    if (amountValue == null || amountValue <= 0) return

    scope.launch {
        setPrepareLoading(prepareLoading, true)
        setTradeError(tradeError, null)
        setWalletCancel(walletCancelledNotice, false)
        setInsufficientFunds(insufficientBalance, false)
        setNoRoute(noRouteAvailable, false)

        var current = walletState
        if (!current.connected) {
            onWalletStateChange(current.copy(connecting = true, error = null))
            current = runCatching { walletController.signIn() }
                .getOrElse { WalletState(error = it.message ?: "Sign-in failed") }
            onWalletStateChange(current)
            if (!current.connected) {
                setPrepareLoading(prepareLoading, false)
                setTradeError(tradeError, current.error ?: "Sign-in failed")
                return@launch
            }
        }

        val prepared = runCatching {
            ApiClient.prepareSwap(direction, current.publicKey, amountValue, data.mintAddress)
        }.getOrElse { error ->
            setPrepareLoading(prepareLoading, false)
            setTradeError(tradeError, error.message ?: "Failed to prepare swap")
            return@launch
        }

        if (!prepared.success) {
            setPrepareLoading(prepareLoading, false)
            val message = prepared.error ?: "Swap preparation failed"
            if (message.contains("insufficient", ignoreCase = true)) {
                setInsufficientFunds(insufficientBalance, true)
                setTradeError(tradeError, "Insufficient balance or route failed")
            } else if (message.contains("route", ignoreCase = true)) {
                setNoRoute(noRouteAvailable, true)
                setTradeError(tradeError, "No swap route available for this token right now")
            } else {
                setTradeError(tradeError, message)
            }
            return@launch
        }

        val transactionEncoded = prepared.data?.transaction
        if (transactionEncoded.isNullOrBlank()) {
            setPrepareLoading(prepareLoading, false)
            setTradeError(tradeError, "Failed to create transaction")
            return@launch
        }

        val transactionBytes = runCatching { decodeTransactionBytes(transactionEncoded) }.getOrNull()
        if (transactionBytes == null) {
            setPrepareLoading(prepareLoading, false)
            setTradeError(tradeError, "Invalid transaction data returned")
            return@launch
        }

        runCatching { walletController.signAndSendTransaction(transactionBytes) }
            .onSuccess { signature ->
                setPrepareLoading(prepareLoading, false)
                setSubmittedSwap(
                    submittedSwap,
                    SubmittedSwap(
                        signature = signature,
                        timestamp = System.currentTimeMillis(),
                        type = direction,
                        inputAmount = amountValue,
                        inputSymbol = if (direction == "buy") "SOL" else data.symbol,
                        outputAmount = prepared.data?.expectedOutput,
                        outputSymbol = if (direction == "buy") data.symbol else "SOL"
                    )
                )
            }
            .onFailure { error ->
                setPrepareLoading(prepareLoading, false)
                val message = error.message ?: ""
                when {
                    message.contains("No wallet", ignoreCase = true) ->
                        setTradeError(tradeError, "No Solana wallet app found. Install a Solana Mobile wallet and try again.")
                    message.contains("cancel", ignoreCase = true) ->
                        setWalletCancel(walletCancelledNotice, true)
                    message.contains("insufficient", ignoreCase = true) -> {
                        setInsufficientFunds(insufficientBalance, true)
                        setTradeError(tradeError, "Insufficient balance or route failed")
                    }
                    else -> setTradeError(tradeError, message)
                }
            }
    }
}

internal fun toggleWatchlist(watchlistStore: WatchlistStore, data: TokenDetailData) {
    watchlistStore.toggle(WatchlistStore.fromDetail(data))
}
