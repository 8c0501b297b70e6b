/*
 * Holds a prepared transaction string with an optional expected output and optional input and
 * output mints.
 */
package app.synotra.mobile

data class SwapPreparation(
    val transaction: String,
    val expectedOutput: Double?,
    val inputMint: String?,
    val outputMint: String?
)
