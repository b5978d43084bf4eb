package ac.made.sift.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily

/** The display family for [font]. */
fun familyFor(font: AppFont): FontFamily = when (font) {
    // Exhaustive when: a new AppFont value fails to compile until it gets a family here.
    AppFont.EDITORIAL -> Fraunces
    AppFont.CLEAN -> Hanken
    AppFont.MONO -> SpaceMono
}

/** The display family for the user's current font choice. */
@Composable
fun displayFont(): FontFamily = familyFor(FontSettings.current)
