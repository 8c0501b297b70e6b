package app.synotra.mobile

import org.junit.Assert.assertEquals
import org.junit.Test

class FormattersTest {
    @Test
    fun currencyAndCompactFiguresSwitchUnitAtTheirThresholds() {
        assertEquals("$1.5M", formatCurrency(1_500_000.0))
        assertEquals("$385K", formatCurrency(385_000.0))
        assertEquals("$999.50", formatCurrency(999.5))
        assertEquals("$0.5000", formatCurrency(0.5))
        assertEquals("$0.00", formatCurrency(0.0))
        assertEquals("—", formatCurrency(null))
        assertEquals("1.3M", formatCompact(1_250_000.0))
        assertEquals("1K", formatCompact(1_000.0))
        assertEquals("999", formatCompact(999.0))
    }

    @Test
    fun pricesKeepMoreDigitsTheSmallerTheyAre() {
        assertEquals("$1.37", priceUsdString(1.37))
        assertEquals("$0.0042", priceUsdString(0.00421))
        assertEquals("$0.00000310", priceUsdString(0.0000031))
        assertEquals("$0.00", priceUsdString(0.0))
    }

    @Test
    fun changeCarriesItsSign() {
        assertEquals("+12.50%", changePercent(12.5))
        assertEquals("-8.25%", changePercent(-8.25))
        assertEquals("0.00%", changePercent(0.0))
        assertEquals("—", changePercent(null))
    }

    @Test
    fun agesAddressesAndVenues() {
        assertEquals("30m", ageString(0.5))
        assertEquals("5h 45m", ageString(5.75))
        assertEquals("2d 4h", ageString(52.5))
        assertEquals("jbjg...q2cp", shortAddress("jbjgRud6RUEtY9e1wmjPBW7G9Z1kTkVRaaEBazFq2cp"))
        assertEquals("short", shortAddress("short"))
        assertEquals("other", venueLabel(null))
        assertEquals("other", venueLabel("null"))
        assertEquals("raydium", venueLabel("raydium"))
    }

    @Test
    fun savedAgoCountsUpFromJustNow() {
        val now = System.currentTimeMillis()
        assertEquals("Saved just now", savedAgo(now))
        assertEquals("Saved 5m ago", savedAgo(now - 5 * 60_000))
        assertEquals("Saved 3h ago", savedAgo(now - 3 * 3_600_000))
        assertEquals("Saved 2d ago", savedAgo(now - 2 * 86_400_000))
    }
}
