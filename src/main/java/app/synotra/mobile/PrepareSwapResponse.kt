/*
 * Turns a JSON envelope into a PrepareSwapResponse, with the swap details nested under "data".
 */
package app.synotra.mobile

import org.json.JSONObject

data class PrepareSwapResponse(
    val success: Boolean,
    val data: SwapPreparation?,
    val error: String?,
) {
    companion object {
        /**
         * A missing "success" reads as false. A missing or non-object "data" gives null data.
         */
        fun parse(json: JSONObject): PrepareSwapResponse {
            val data = json.optJSONObject("data")
            return PrepareSwapResponse(
                success = json.optBoolean("success", false),
                data = data?.let {
                    // An absent transaction becomes an empty string. Blank or missing mints and a
                    // blank or missing error become null through ifBlank.
                    SwapPreparation(
                        transaction = it.optString("transaction", ""),
                        expectedOutput = it.optNullableDouble("expectedOutput"),
                        inputMint = it.optString("inputMint").ifBlank { null },
                        outputMint = it.optString("outputMint").ifBlank { null },
                    )
                },
                error = json.optString("error").ifBlank { null },
            )
        }
    }
}
