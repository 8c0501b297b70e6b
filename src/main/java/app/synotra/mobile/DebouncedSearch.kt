/*
 * Runs one search using a label and platform fixed at construction, writing loading, error and
 * results into shared Compose state. Every write after the request happens only while the given
 * scope is still active.
 */
package app.synotra.mobile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/** Searches with a fixed label and platform; state is only updated while the scope is still active. */
internal class DebouncedSearch(
  private val loading: MutableState<Boolean>,
  private val error: MutableState<String?>,
  private val label: String?,
  private val platform: String?,
  private val query: MutableState<String>,
  private val results: MutableState<SearchResponse?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    loading.value = true
    error.value = null
    val result = runCatching { ApiClient.search(query.value, label, platform, 20) }
    result.onSuccess { response ->
      if (scope.isActive) {
        results.value = response
        if (!response.upstreamOk) {
          // A response with upstreamOk false still replaces results, but the message is set only
          // when empty is false, so upstreamOk false with empty true leaves error null.
          if (!response.empty) error.value = "Search service unavailable"
        }
      }
    }
    result.onFailure { failure ->
      if (scope.isActive) {
        error.value = failure.message ?: "Search failed"
        results.value = null
      }
    }
    if (scope.isActive) loading.value = false
  }
}
