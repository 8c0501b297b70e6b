package app.synotra.mobile

import android.util.Base64

// Accepts Base64 and falls back to Base58 when the value is not valid Base64.
fun decodeTransactionBytes(transaction: String): ByteArray {
    val value = transaction.trim()
    require(value.isNotBlank()) { "No transaction returned" }
    return runCatching { Base64.decode(value, Base64.DEFAULT) }
        .getOrElse { Base58Codec.decode(value) }
}
