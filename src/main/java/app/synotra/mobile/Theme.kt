/*
 * Defines a fixed dark palette, spacing steps of 4, 8, 12 and 16 dp, and SynoTraTheme, which wraps
 * content in MaterialTheme with a dark colour scheme built from those colours. Components also use
 * the palette constants directly, so a colour changed here changes both paths. Colours without a
 * slot in the scheme, such as Positive or PriceWarn, reach the UI only by direct reference.
 */
package app.synotra.mobile

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// ── Palette (dark) ───────────────────────────────────────────────────

val Background = Color(0xFF0B0F14)
val Surface = Color(0xFF131A22)
val SurfaceVariant = Color(0xFF10161D)
val SurfaceElevated = Color(0xFF1C2530)
val Outline = Color(0xFF2A3542)
val OutlineVariant = Color(0xFF1E2731)
val Primary = Color(0xFF8B6CFF)
val OnPrimary = Color(0xFFFFFFFF)
val PrimaryContainer = Color(0xFF2D2466)
val OnPrimaryContainer = Color(0xFFE6DEFF)
val SecondaryContainer = Color(0xFF262F45)
val OnSecondaryContainer = Color(0xFFDDE3FF)
val OnSurface = Color(0xFFE9EEF3)
val OnSurfaceVariant = Color(0xFF98A4B1)
/**
 * Several constants hold the same value as another, such as SelectedNavPill and PrimaryContainer
 * or SheetDivider and Outline. They are still separate names, so changing one leaves the other as
 * it is.
 */
val SelectedNavPill = Color(0xFF2D2466)
val Positive = Color(0xFF35D07F)
val NegativeSoft = Color(0xFFFF6B6B)
val ToggleContainer = Color(0xFF1C2530)
val Scrim24 = Color(0x3D000000)
val InkMuted = Color(0xFF8C97A3)
val InkPrimary = Color(0xFFF2F5F8)
val InkRaised = Color(0xFFC9D2DC)
val PriceUp = Color(0xFF22B573)
val PriceWarn = Color(0xFFFFB23F)
val AccentDanger = Color(0xFFE5484D)
val AccentSecondary = Color(0xFF3DDBD9)
val StatusPillBackground = Color(0xFF222B36)
val SheetDivider = Color(0xFF2A3542)

// ── Spacing ──────────────────────────────────────────────────────────

val Space1 = 4.dp
val Space2 = 8.dp
val Space3 = 12.dp
val Space4 = 16.dp

@Composable
fun SynoTraTheme(content: @Composable () -> Unit) {
    // Scheme slots not set here, such as secondary or tertiary, keep darkColorScheme's defaults.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Primary,
            onPrimary = OnPrimary,
            primaryContainer = PrimaryContainer,
            onPrimaryContainer = OnPrimaryContainer,
            secondaryContainer = SecondaryContainer,
            onSecondaryContainer = OnSecondaryContainer,
            background = Background,
            onBackground = OnSurface,
            surface = Surface,
            onSurface = OnSurface,
            surfaceVariant = SurfaceVariant,
            onSurfaceVariant = OnSurfaceVariant,
            outline = Outline,
            outlineVariant = OutlineVariant,
            error = AccentDanger,
        ),
        content = content,
    )
}
