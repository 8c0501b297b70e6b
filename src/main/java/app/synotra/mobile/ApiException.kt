package app.synotra.mobile

/** A non-2xx answer from the backend: its `error` text, HTTP code, and whether a retry may help. */
class ApiException(
    message: String,
    val retryable: Boolean = false,
    val code: Int,
) : Exception(message)
