/*
 * Parsed wallet balance: SOL amount, its USD figure, and per-token balances.
 */
package app.synotra.mobile

data class WalletBalanceData(val sol: Double, val solUsd: Double, val tokens: List<TokenBalance>)
