/*
 * Wraps a quote result as a success flag with nullable quote data and a nullable error.
 */
package app.synotra.mobile

data class SwapQuoteResponse(
    val success: Boolean,
    val data: SwapQuoteData?,
    val error: String?
)
