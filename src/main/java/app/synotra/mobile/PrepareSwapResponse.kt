package app.synotra.mobile

data class PrepareSwapResponse(
    val success: Boolean,
    val data: SwapPreparation?,
    val error: String?,
)
