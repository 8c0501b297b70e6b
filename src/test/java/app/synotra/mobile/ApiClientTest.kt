package app.synotra.mobile

import app.synotra.mobile.TestBackend.CHEF
import app.synotra.mobile.TestBackend.GAINZ
import app.synotra.mobile.TestBackend.MOON
import app.synotra.mobile.TestBackend.WALLET
import kotlin.math.floor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class ApiClientTest {
    @Before
    fun pointAtBackend() = TestBackend.reset()

    @Test
    fun eachCallReturnsWhatTheBackendComputed() = runBlocking {
        val feed = ApiClient.getFeed(4)
        assertEquals(listOf("CHEF", "PAM", "GAINZ", "MOON"), feed.items.map { it.symbol })
        assertEquals(CreatorBlock("doxed", listOf("tiktok", "youtube"), "1.2M followers", true), feed.items[0].creator)
        assertEquals(Txns24h(1840, 1312), feed.items[0].txns24h)
        assertNull(feed.items[3].liquidityUsd)
        assertNull(feed.items[3].venue)

        val gainz = ApiClient.getTokenDetail(GAINZ)
        assertEquals(9, gainz.decimals)
        assertTrue(gainz.quoteReady)
        assertEquals(1.37, gainz.priceUsd!!, 0.0)
        assertNull(ApiClient.getTokenDetail(MOON).imageUrl)

        val byQuery = ApiClient.search("CHEFRICO")
        assertEquals(listOf("CHEF"), byQuery.items.map { it.symbol })
        assertEquals(1, byQuery.count)
        assertEquals(listOf("CHEF", "GAINZ"), ApiClient.search("", label = "doxed").items.map { it.symbol })
        assertEquals(listOf("CHEF", "DANCE"), ApiClient.search("", platform = "tiktok").items.map { it.symbol })
        assertTrue(ApiClient.search("nothing like this").empty)

        // Buy: 0.1 SOL at $150 for CHEF at $0.00421, 6 decimals. Sell: 1000 CHEF for lamports.
        val buy = ApiClient.getSwapQuote(CHEF, "buy", 0.1).data!!
        assertEquals(floor(0.1 * 150 / 0.00421 * 1e6), buy.outputAmount, 0.0)
        val sell = ApiClient.getSwapQuote(CHEF, "sell", 1000.0).data!!
        assertEquals(floor(1000 * 0.00421 / 150 * 1e9), sell.outputAmount, 0.0)

        val prepared = ApiClient.prepareSwap("buy", WALLET, 0.1, CHEF)
        assertTrue(prepared.success)
        assertEquals(buy.outputAmount, prepared.data!!.expectedOutput!!, 0.0)
        assertEquals(
            "swap:buy:$WALLET:0.1:$CHEF:${buy.outputAmount.toLong()}",
            String(decodeTransactionBytes(prepared.data!!.transaction)),
        )

        val balance = ApiClient.getWalletBalance(WALLET).data!!
        assertEquals(2.5, balance.sol, 0.0)
        assertEquals(375.0, balance.solUsd, 0.0)
        assertEquals(TokenBalance(CHEF, "CHEF", 15000.0), balance.tokens.first { it.mint == CHEF })

        assertEquals(HealthResponse("ok", true), ApiClient.getHealth())
    }

    @Test
    fun failuresCarryTheServersAnswer() = runBlocking {
        val notFound = assertThrows(ApiException::class.java) { runBlocking { ApiClient.getTokenDetail("unknown") } }
        assertEquals("Token not found", notFound.message)
        assertEquals(404, notFound.code)
        assertFalse(notFound.retryable)

        TestBackend.server.upstreamOk = false
        val down = assertThrows(ApiException::class.java) { runBlocking { ApiClient.getFeed() } }
        assertEquals(502, down.code)
        assertTrue(down.retryable)
        assertFalse(ApiClient.getHealth().upstreamOk)

        val noRoute = ApiClient.getSwapQuote(MOON, "buy", 0.1)
        assertFalse(noRoute.success)
        assertTrue(noRoute.error!!.contains("route", ignoreCase = true))
    }
}
