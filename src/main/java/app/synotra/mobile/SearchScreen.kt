/*
 * Renders a search screen with a text field, a row of filter chips and a result area, and searches
 * again whenever the query or a filter changes. The query, the chosen label, the chosen platform
 * and whether the platform row is open are kept with rememberSaveable. Results, loading and error
 * are kept only in memory. A LaunchedEffect keyed on query, label and platform waits 300 ms, then
 * starts a DebouncedSearch job in the screen's coroutine scope and passes it the state holders.
 * The content area then picks a loading, error, empty or list view from those same holders, and
 * its retry action starts a RetrySearch job the same way.
 */
package app.synotra.mobile

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The search API's `label` parameter for the selected label chip. */
internal fun MutableState<String?>.labelParam(): String? = when (value) {
    "Doxed" -> "doxed"
    "Anon" -> "anon"
    "Claimed" -> "claimed"
    else -> null
}

/**
 * Composes the whole screen; watchlistStore, onOpenToken and onOpenCreator are not used here
 * except to be passed on to each SearchResultRow.
 */
@Composable
fun SearchScreen(
    watchlistStore: WatchlistStore,
    onOpenToken: (TokenDetailData) -> Unit,
    onOpenCreator: (CreatorSource) -> Unit,
) {
    // The state object is kept in its own val, next to the delegated var, so the holder itself can
    // be passed to the search jobs.
    val queryState = rememberSaveable { mutableStateOf("") }
    var query by queryState
    val selectedLabelState = rememberSaveable { mutableStateOf<String?>(null) }
    var selectedLabel by selectedLabelState
    val selectedPlatformState = rememberSaveable { mutableStateOf<String?>(null) }
    var selectedPlatform by selectedPlatformState
    var platformExpanded by rememberSaveable { mutableStateOf(false) }
    // Plain remember, so these start empty after recreation, and the effect, relaunched with the
    // restored query, searches again.
    val resultsState = remember { mutableStateOf<SearchResponse?>(null) }
    var results by resultsState
    val isLoadingState = remember { mutableStateOf(false) }
    // A read-only delegate: nothing in this composable sets the flag, only the holder that is
    // passed to the jobs.
    val isLoading by isLoadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    // Jobs are launched in this scope rather than in the effect's own scope, so a restart of the
    // effect does not cancel them by itself.
    val scope = rememberCoroutineScope()
    // Holds the last search or retry job so that the next one can cancel it first.
    var searchJob by remember { mutableStateOf<Job?>(null) }

    // Debounced search
    LaunchedEffect(query, selectedLabel, selectedPlatform) {
        // Cancels the previous job before anything else, so an earlier search is not left running
        // alongside the one for the new keys.
        searchJob?.cancel()
        // Whitespace-only text counts as blank: no search is started, and clearing results and
        // error brings back the intro prompt.
        if (query.isBlank()) {
            results = null
            error = null
            return@LaunchedEffect
        }
        // Acts as the debounce. Typing "abc" quickly restarts the effect on each key, which
        // cancels this delay, so only the search for "abc" starts, 300 ms after the last
        // keystroke.
        delay(300)
        // Mapped after the delay: a chosen "Claimed" chip becomes "claimed", and null or any other
        // value gives null.
        val labelParam = selectedLabelState.labelParam()
        val platformParam = selectedPlatform

        // The job gets the query holder itself, not a snapshot of the text, along with the mapped
        // label and the platform value.
        searchJob = scope.launch(
            block = DebouncedSearch(
                isLoadingState,
                errorState,
                labelParam,
                platformParam,
                queryState,
                resultsState,
            ),
        )
    }

    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        // Search bar
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            placeholder = { Text("Search") },
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Primary,
                unfocusedBorderColor = Outline,
                cursorColor = Primary,
                focusedContainerColor = Surface,
                unfocusedContainerColor = Surface,
            ),
        )

        // Filter chips
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // "All" counts as selected only when neither a label nor a platform is chosen; tapping
            // it clears both and closes the platform row.
            val isAllSelected = selectedLabel == null && selectedPlatform == null
            FilterChip(
                selected = isAllSelected,
                onClick = {
                    selectedLabel = null
                    selectedPlatform = null
                    platformExpanded = false
                },
                label = {
                    Text(
                        "All",
                        fontWeight = if (isAllSelected) FontWeight.Bold else FontWeight.Normal,
                    )
                },
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = Surface,
                    labelColor = OnSurfaceVariant,
                    selectedContainerColor = PrimaryContainer,
                    selectedLabelColor = OnPrimaryContainer,
                    selectedLeadingIconColor = OnPrimaryContainer,
                ),
                border = FilterChipDefaults.filterChipBorder(
                    enabled = true,
                    selected = isAllSelected,
                    borderColor = Outline,
                    selectedBorderColor = Primary,
                ),
            )

            // Label filter chips
            for (label in listOf("Doxed", "Claimed", "Anon")) {
                // Tapping a label that is already chosen leaves it chosen, because the click only
                // ever sets the label.
                val isSelected = selectedLabel == label
                // Choosing a label clears the platform and closes the platform row, so a label and
                // a platform are never both chosen by these clicks.
                FilterChip(
                    selected = isSelected,
                    onClick = {
                        selectedLabel = label
                        selectedPlatform = null
                        platformExpanded = false
                    },
                    label = {
                        Text(
                            label,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                        )
                    },
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = Surface,
                        labelColor = OnSurfaceVariant,
                        selectedContainerColor = PrimaryContainer,
                        selectedLabelColor = OnPrimaryContainer,
                        selectedLeadingIconColor = OnPrimaryContainer,
                    ),
                    border = FilterChipDefaults.filterChipBorder(
                        enabled = true,
                        selected = isSelected,
                        borderColor = Outline,
                        selectedBorderColor = Primary,
                    ),
                )
            }

            // By platform toggle
            val isPlatformSelected = platformExpanded || selectedPlatform != null
            // Shown as selected while the row is open, even before any platform is picked.
            FilterChip(
                selected = isPlatformSelected,
                onClick = {
                    if (platformExpanded) {
                        // Closing the row also drops the platform filter, which changes an effect
                        // key and reruns a non-blank query with no filter.
                        platformExpanded = false
                        selectedPlatform = null
                    } else {
                        // Opening the row clears the label. For example, with "Anon" chosen,
                        // tapping here deselects Anon and reruns the search with no label before
                        // any platform is picked.
                        platformExpanded = true
                        selectedLabel = null
                    }
                },
                label = {
                    Text(
                        "By platform",
                        fontWeight = if (isPlatformSelected) FontWeight.Bold else FontWeight.Normal,
                    )
                },
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = Surface,
                    labelColor = OnSurfaceVariant,
                    selectedContainerColor = PrimaryContainer,
                    selectedLabelColor = OnPrimaryContainer,
                    selectedLeadingIconColor = OnPrimaryContainer,
                ),
                border = FilterChipDefaults.filterChipBorder(
                    enabled = true,
                    selected = isPlatformSelected,
                    borderColor = Outline,
                    selectedBorderColor = Primary,
                ),
            )
        }

        // Platform chips row (when expanded)
        if (platformExpanded) {
            // The second row exists only while the platform row is open.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each pair is the chip's text and the value that is stored in selectedPlatform
                // and passed on as the platform parameter.
                val platforms = listOf(
                    "TikTok" to "tiktok",
                    "YouTube" to "youtube",
                    "X" to "x",
                    "Website" to "website",
                    "Telegram" to "telegram",
                )
                for ((displayName, value) in platforms) {
                    // Compared against the stored value, e.g. "youtube", not against the text
                    // shown on the chip.
                    val isSelected = selectedPlatform == value
                    // Picking a platform clears the label but keeps the row open; tapping the
                    // chosen platform again leaves it chosen.
                    FilterChip(
                        selected = isSelected,
                        onClick = {
                            selectedPlatform = value
                            selectedLabel = null
                        },
                        label = {
                            Text(
                                displayName,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                            )
                        },
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = Surface,
                            labelColor = OnSurfaceVariant,
                            selectedContainerColor = PrimaryContainer,
                            selectedLabelColor = OnPrimaryContainer,
                            selectedLeadingIconColor = OnPrimaryContainer,
                        ),
                        border = FilterChipDefaults.filterChipBorder(
                            enabled = true,
                            selected = isSelected,
                            borderColor = Outline,
                            selectedBorderColor = Primary,
                        ),
                    )
                }
            }
        }

        // Result count
        val response = results
        // The count line appears only for a non-empty response; a count of 1 gives "1 result" and
        // a count of 12 gives "12 results".
        if (response != null && !response.empty) {
            Text(
                "${response.count} result${if (response.count != 1) "s" else ""}",
                color = OnSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            )
        }

        // Content
        when {
            // Branch order matters. Once any response exists, a search in progress does not show
            // the loading view, and the previous response stays on screen.
            response == null && isLoading -> LoadingState("Searching…")
            // The error view appears only while there is no response. The error value is checked
            // for null in this same condition.
            response == null && error != null -> ErrorState(
                message = error!!,
                onRetry = {
                    searchJob?.cancel()
                    searchJob = scope.launch(
                        block = RetrySearch(
                            isLoadingState,
                            errorState,
                            queryState,
                            selectedLabelState,
                            selectedPlatformState,
                            resultsState,
                        ),
                    )
                },
            )
            // The "No matches" view needs upstreamOk. An empty response with upstreamOk false
            // falls through to the else branch and shows the intro prompt instead.
            response != null && response.empty && response.upstreamOk -> EmptyState(
                title = "No matches for '$query'",
                subtitle = "Try a different search term or filter.",
            )
            // Lists the items of any non-empty response, whatever the loading or error state is.
            response != null && !response.empty -> LazyColumn(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Items are keyed by mintAddress, which lazy lists require to be unique within the
                // list. The keys let each row keep its state when the results reorder.
                items(response.items.size, key = { response.items[it].mintAddress }) { index ->
                    SearchResultRow(
                        items = response.items,
                        watchlistStore = watchlistStore,
                        onOpenToken = onOpenToken,
                        onOpenCreator = onOpenCreator,
                    )(this, index)
                }
            }
            else -> EmptyState(
                title = "Search creators & tokens",
                subtitle = "Start typing to find tokens by name, symbol, or creator.",
            )
        }
    }
}
