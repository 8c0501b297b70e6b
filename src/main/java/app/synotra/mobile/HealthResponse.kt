/*
 * Holds a health check's status text together with an upstream success flag.
 */
package app.synotra.mobile

data class HealthResponse(
    val status: String,
    val upstreamOk: Boolean,
)
