package app.synotra.mobile

data class WalletBalanceResponse(
    val success: Boolean, val data: WalletBalanceData?, val error: String?,
)
