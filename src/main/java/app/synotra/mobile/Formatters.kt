/*
 * Turns nullable numbers, durations, addresses and epoch timestamps into short display strings,
 * returning an em dash for null inputs. Currency and compact counts use exact BigDecimal
 * arithmetic with half-up rounding. formatCurrency hands amounts between zero and one dollar to
 * priceUsdString for finer precision, and trimZeros cleans the scaled M/K figures.
 */
package app.synotra.mobile

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

private val usdCompactFormatter = NumberFormat.getNumberInstance(Locale.US).apply {
    maximumFractionDigits = 2
    minimumFractionDigits = 0
}

private val usdPreciseFormatter = NumberFormat.getNumberInstance(Locale.US).apply {
    maximumFractionDigits = 6
    minimumFractionDigits = 2
}

fun formatCurrency(value: Double?): String {
    if (value == null) return "—"
    // Dividing by a power of ten always terminates, so the divide calls cannot throw; 1500000.0
    // becomes 1.50, then "$1.5M" after trimZeros.
    val amount = BigDecimal(value)
    return when {
        amount >= BigDecimal("1000000") -> "$${trimZeros(amount.divide(BigDecimal("1000000")).setScale(2, RoundingMode.HALF_UP).toPlainString())}M"
        amount >= BigDecimal("1000") -> "$${trimZeros(amount.divide(BigDecimal("1000")).setScale(2, RoundingMode.HALF_UP).toPlainString())}K"
        // Whole-dollar amounts keep both decimals, so 5.0 gives "$5.00"; negatives fall through to
        // "$0.00".
        amount >= BigDecimal("1") -> "$${amount.setScale(2, RoundingMode.HALF_UP).toPlainString()}"
        amount > BigDecimal.ZERO -> priceUsdString(amount.toDouble())
        else -> "$0.00"
    }
}

fun formatCompact(value: Double?): String {
    if (value == null) return "—"
    val amount = BigDecimal(value)

    return when {
        // Rounding happens after the branch is chosen, so 999.6 gives "1000" rather than "1K".
        amount >= BigDecimal("1000000") ->
            "${trimZeros(amount.divide(BigDecimal("1000000")).setScale(1, RoundingMode.HALF_UP).toPlainString())}M"
        amount >= BigDecimal("1000") ->
            "${trimZeros(amount.divide(BigDecimal("1000")).setScale(1, RoundingMode.HALF_UP).toPlainString())}K"
        else ->
            amount.setScale(0, RoundingMode.HALF_UP).toPlainString()
    }
}

private val signatureTimeFormatter = DateTimeFormatter.ofPattern("MMM d, HH:mm:ss")
    .withZone(ZoneId.systemDefault())

fun priceUsdString(value: Double?): String {
    if (value == null) return "—"
    val price = BigDecimal(value)
    return when {
        price >= BigDecimal("1") -> "$${price.setScale(2, RoundingMode.HALF_UP).toPlainString()}"
        // Smaller prices get more decimals: 0.05 gives "$0.0500", 0.0005 gives "$0.00050000".
        price >= BigDecimal("0.001") -> "$${price.setScale(4, RoundingMode.HALF_UP).toPlainString()}"
        price > BigDecimal.ZERO -> "$${price.setScale(8, RoundingMode.HALF_UP).toPlainString()}"
        else -> "$0.00"
    }
}

fun changePercent(value: Double?): String {
    if (value == null) return "—"
    // Zero gets no sign, and negatives take their minus sign from the format.
    val prefix = if (value > 0) "+" else ""
    return prefix + String.format("%.2f", value) + "%"
}

fun ageString(hours: Double?): String {
    if (hours == null) return "—"
    return when {
        hours < 1.0 -> "${(hours * 60).toInt()}m"
        // Parts are truncated, not rounded: 1.5 gives "1h 30m", and 50 gives "2d 2h".
        hours < 24.0 -> "${hours.toInt()}h ${((hours % 1) * 60).toInt()}m"
        else -> "${(hours / 24).toInt()}d ${(hours % 24).toInt()}h"
    }
}

/**
 * Blank text and the literal string "null" are both shown as "other".
 */
fun venueLabel(venue: String?): String = venue?.takeIf { it.isNotBlank() && it != "null" } ?: "other"

fun shortAddress(address: String): String {
    // Longer addresses keep four characters at each end.
    if (address.length <= 10) return address
    return "${address.take(4)}...${address.takeLast(4)}"
}

fun savedAgo(savedAt: Long): String {
    // A savedAt in the future gives negative seconds and reads "Saved just now"; 5400 seconds
    // gives "Saved 1h ago".
    val seconds = (System.currentTimeMillis() - savedAt) / 1000
    return when {
        seconds < 60 -> "Saved just now"
        seconds / 60 < 60 -> "Saved ${seconds / 60}m ago"
        seconds / 3600 < 24 -> "Saved ${seconds / 3600}h ago"
        else -> "Saved ${seconds / 86400}d ago"
    }
}

fun formatSignatureTime(epochMillis: Long): String {
    return signatureTimeFormatter.format(Instant.ofEpochMilli(epochMillis))
}

/**
 * Only text with a decimal point is trimmed, so "100" keeps its zeros while "2.50" becomes "2.5".
 */
private fun trimZeros(plain: String): String {
    return if (plain.contains(".")) {
        plain.trimEnd('0').trimEnd('.')
    } else {
        plain
    }
}
