/*
 * Defines the brand palette and builds a light and a dark Material 3 color scheme from it.
 * SiftTheme picks one of the two schemes from the system dark setting each time it composes, and
 * pairs it with SiftTypography around the given content.
 */
package ac.made.sift.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val Ink = Color(0xFF0B0B0C)
val InkSoft = Color(0xFF161514)
val InkLine = Color(0xFF262320)
val Paper = Color(0xFFF6F3EE)
val PaperDim = Color(0xFFEFEAE1)
val PaperLine = Color(0xFFDDD5C8)
val Red = Color(0xFFC8102E)
val RedDeep = Color(0xFF8E0F23)
val Gold = Color(0xFFBD9B4E)
val Grey = Color(0xFF7C7770)
val GreyDim = Color(0xFF9A948B)
val MadeGreen = Color(0xFF27D17C)

/**
 * Both schemes use Red as primary and secondary, with Paper text on it, and Gold as tertiary. Only
 * the background, surface, variant and outline colors and their on-colors differ between them.
 */
private val LightColors = lightColorScheme(
    primary = Red, onPrimary = Paper,
    secondary = Red, onSecondary = Paper,
    tertiary = Gold,
    background = Paper, onBackground = Ink, surface = Color(0xFFFBF9F4), onSurface = Ink,
    surfaceVariant = PaperDim, onSurfaceVariant = Grey, outline = PaperLine,
)

private val DarkColors = darkColorScheme(
    primary = Red, onPrimary = Paper,
    secondary = Red, onSecondary = Paper,
    tertiary = Gold,
    background = Ink, onBackground = Paper, surface = InkSoft, onSurface = Paper,
    surfaceVariant = InkLine, onSurfaceVariant = GreyDim, outline = InkLine,
)

/**
 * The color scheme follows only the system dark setting. Nothing in the app can override it.
 */
@Composable
fun SiftTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors,
        typography = SiftTypography,
        content = content,
    )
}
