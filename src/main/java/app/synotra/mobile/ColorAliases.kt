package app.synotra.mobile

// The palette of Theme.kt under the spelling some screens use (a file of its own: the
// getters of `Surface` and `surface` would clash in one JVM class).
val surface = Surface
val surfaceElevated = SurfaceElevated
val outline = Outline
val outlineVariant = OutlineVariant
val primary = Primary
val secondaryContainer = SecondaryContainer
val onSecondaryContainer = OnSecondaryContainer
val onSurface = OnSurface
val onSurfaceVariant = OnSurfaceVariant
val positive = Positive
