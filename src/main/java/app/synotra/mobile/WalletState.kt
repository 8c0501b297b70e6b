package app.synotra.mobile

/** Connection state of the Solana wallet. */
data class WalletState(
    val publicKey: String = "",
    val accountLabel: String? = null,
    val connected: Boolean = false,
    val connecting: Boolean = false,
    val error: String? = null,
)
