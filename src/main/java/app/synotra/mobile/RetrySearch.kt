/*
 * Repeats a search with the query, label and platform read from their states at call time, so a
 * retry follows the current selection. Unlike DebouncedSearch it sets no error when a response
 * arrives with upstreamOk false; only a thrown failure sets error and clears results.
 */
package app.synotra.mobile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/** Searches with the currently selected label and platform. */
internal class RetrySearch(
  private val loading: MutableState<Boolean>,
  private val error: MutableState<String?>,
  private val query: MutableState<String>,
  private val selectedLabel: MutableState<String?>,
  private val selectedPlatform: MutableState<String?>,
  private val results: MutableState<SearchResponse?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    loading.value = true
    error.value = null
    val result = runCatching {
      // The label is converted through labelParam(), while the platform value is passed as stored.
      ApiClient.search(query.value, selectedLabel.labelParam(), selectedPlatform.value, 20)
    }
    result.onSuccess { response ->
      if (scope.isActive) {
        results.value = response
      }
    }
    result.onFailure { failure ->
      if (scope.isActive) {
        error.value = failure.message ?: "Search failed"
        results.value = null
      }
    }
    if (scope.isActive) {
      loading.value = false
    }
  }
}
