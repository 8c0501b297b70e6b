/*
 * Builds a wallet balance reply from org.json objects, giving absent fields defaults; a tokens
 * entry that is not an object makes getJSONObject throw.
 */
package app.synotra.mobile

import org.json.JSONArray
import org.json.JSONObject

data class WalletBalanceResponse(
    val success: Boolean, val data: WalletBalanceData?, val error: String?,
) {
    companion object {
        fun parse(json: JSONObject): WalletBalanceResponse {
            // data is null when the reply has no data object, and error is null when blank or
            // absent.
            return WalletBalanceResponse(
                success = json.optBoolean("success", false),
                data = json.optJSONObject("data")?.let {
                    // A missing tokens array yields an empty list rather than null.
                    val tokens = it.optJSONArray("tokens") ?: JSONArray()
                    WalletBalanceData(
                        sol = it.optDouble("sol", 0.0),
                        solUsd = it.optDouble("solUsd", 0.0),
                        tokens = (0 until tokens.length()).map { i ->
                            val t = tokens.getJSONObject(i)
                            // A blank or missing symbol becomes null, while a missing mint stays
                            // an empty string.
                            TokenBalance(t.optString("mint", ""), t.optString("symbol").ifBlank { null }, t.optDouble("amount", 0.0))
                        },
                    )
                },
                error = json.optString("error").ifBlank { null },
            )
        }
    }
}
