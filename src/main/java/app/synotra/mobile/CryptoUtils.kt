package app.synotra.mobile

import android.util.Base64

// Accepts Base64 and Base58. Base58 text is valid Base64 too, so Base58 is tried first; Base64 text
// almost always holds a character Base58 lacks (0, O, I, l, +, / or =) and then falls back to Base64.
fun decodeTransactionBytes(transaction: String): ByteArray {
    // Trimming first makes whitespace-only input fail the blank check instead of reaching either
    // decoder.
    val value = transaction.trim()
    require(value.isNotBlank()) { "No transaction returned" }
    return runCatching { Base58Codec.decode(value) }
        .getOrElse { Base64.decode(value, Base64.DEFAULT) }
}
