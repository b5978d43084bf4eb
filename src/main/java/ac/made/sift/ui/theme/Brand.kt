/*
 * Draws brand text as styled annotated strings. Wordmark sets a word plus a red dot in the family
 * for the current font choice. It reads FontSettings.current, so Compose redraws it when the
 * choice changes. MadeSignature mixes fixed mono and serif spans into a small signature that opens
 * a web page when tapped.
 */
package ac.made.sift.ui.theme

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * The color parameter defaults to the theme's onBackground and tints only the word, because the
 * dot's span color takes precedence over the Text color, so the dot stays Red whatever is passed
 * in.
 */
@Composable
fun Wordmark(word: String, fontSize: TextUnit, modifier: Modifier = Modifier, color: Color = MaterialTheme.colorScheme.onBackground) {
    val family = familyFor(FontSettings.current)
    // Only the editorial face sets the word in italics; the trailing dot stays upright.
    val isDisplay = FontSettings.current == AppFont.EDITORIAL
    val text = buildAnnotatedString {
        withStyle(SpanStyle(fontStyle = if (isDisplay) FontStyle.Italic else FontStyle.Normal)) { append(word) }
        withStyle(SpanStyle(color = Red, fontStyle = FontStyle.Normal)) { append(".") }
    }
    Text(text = text, modifier = modifier, fontFamily = family, fontSize = fontSize, fontWeight = FontWeight.Medium, color = color)
}

/** Quiet, in-app signature. Tap opens the maker's site. */
@Composable
fun MadeSignature(modifier: Modifier = Modifier) {
    // The context is captured during composition because the click lambda runs outside it, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    val text = buildAnnotatedString {
        withStyle(SpanStyle(fontFamily = SpaceMono, letterSpacing = 1.0.sp)) { append("BY ") }
        withStyle(SpanStyle(fontFamily = Fraunces, fontStyle = FontStyle.Italic, fontWeight = FontWeight.SemiBold)) { append("studio") }
        withStyle(SpanStyle(fontFamily = Fraunces, color = Red, fontWeight = FontWeight.SemiBold)) { append(".") }
    }
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp,
        modifier = modifier.clickable {
            // If startActivity throws, for example when no app handles the view intent, the
            // failure is dropped and the tap does nothing.
            runCatching {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example")))
            }
        },
    )
}
