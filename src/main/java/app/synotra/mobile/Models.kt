/*
 * Walks the URLs in order and returns the first acceptable handle, taken from the last path
 * segment of an X, Twitter or TikTok link; if none qualifies, the fallback symbol is returned.
 */
package app.synotra.mobile

internal fun creatorHandleFromUrls(urls: List<String>, fallbackSymbol: String): String {
    for (url in urls) {
        val lower = url.lowercase()
        if ("x.com/" in lower || "twitter.com/" in lower) {
            val parts = lower.split("/").filter { it.isNotBlank() }
            if (parts.size >= 2) {
                val h = parts.last().split("?").first()
                if (h.length in 2..40 && !h.contains(".")) return h
            }
        }
        if ("tiktok.com/" in lower) {
            val parts = lower.split("/").filter { it.isNotBlank() }
            if (parts.size >= 2) {
                val h = parts.last().split("?").first()
                // Unlike the X branch, TikTok segments that contain a dot are still accepted.
                if (h.length in 2..40) return h
            }
        }
    }
    return fallbackSymbol
}
