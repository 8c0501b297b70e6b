/*
 * A token amount keyed by mint, with an optional symbol.
 */
package app.synotra.mobile

data class TokenBalance(val mint: String, val symbol: String?, val amount: Double)
