/*
 * Label and value pair whose display color defaults to OnSurface.
 */
package app.synotra.mobile

import androidx.compose.ui.graphics.Color

internal data class DetailStat(val label: String, val value: String, val color: Color = OnSurface)
