/*
 * Describes one quote: amounts, mints, a price impact kept as optional text, and an untyped route
 * plan list.
 */
package app.synotra.mobile

data class SwapQuoteData(
    val type: String,
    val inputAmount: Double,
    val outputAmount: Double,
    val inputMint: String,
    val outputMint: String,
    val priceImpactPct: String?,
    val routePlan: List<Any>?
)
