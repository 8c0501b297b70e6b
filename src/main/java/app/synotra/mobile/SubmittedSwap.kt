/*
 * Records a submitted swap by signature and timestamp; its output amount may be null.
 */
package app.synotra.mobile

data class SubmittedSwap(
    val signature: String,
    val timestamp: Long,
    val type: String,
    val inputAmount: Double,
    val inputSymbol: String,
    val outputAmount: Double?,
    val outputSymbol: String
)
