/*
 * Reports a busy state, then the sign-in outcome.
 */
package app.synotra.mobile

/** Wallet sign-in — sets busy state then delegates to walletController.signIn(). */
internal class SignInAction(
    private val onWalletChanged: (WalletState) -> Unit,
    private val wallet: WalletState,
    private val walletController: WalletController,
) {
    suspend operator fun invoke() {
        onWalletChanged(wallet.copy(connecting = true, error = null))
        // A thrown error becomes a fresh WalletState carrying its message, or a fixed text when
        // the message is null.
        onWalletChanged(runCatching { walletController.signIn() }.getOrElse { WalletState(error = it.message ?: "Sign-in failed") })
    }
}
