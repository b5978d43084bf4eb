package ac.made.sift.ui.theme

import ac.made.sift.R
import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

/** The three faces the font picker offers, bundled in res/font. */
val Fraunces = FontFamily(Font(R.font.fraunces))
val Hanken = FontFamily(Font(R.font.hanken))
val SpaceMono = FontFamily(Font(R.font.space_mono))

val SiftTypography = Typography()
