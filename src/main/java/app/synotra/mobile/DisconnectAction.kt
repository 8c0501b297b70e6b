package app.synotra.mobile

/** Wallet disconnect — sets busy state then delegates to walletController.disconnect(). */
internal class DisconnectAction(
    private val onWalletChanged: (WalletState) -> Unit,
    private val wallet: WalletState,
    private val walletController: WalletController,
) {
    suspend operator fun invoke() {
        // Marks busy and clears the old error before the suspending disconnect call starts.
        onWalletChanged(wallet.copy(connecting = true, error = null))
        onWalletChanged(walletController.disconnect())
    }
}
