/*
 * Lays out a single-column onboarding page with a wordmark and tagline, four privacy bullet rows
 * drawn by the private Privacy helper, and a button that opens the system's notification-listener
 * settings. The screen holds no state and does not check whether access was granted. The user
 * switches access on in system settings and comes back. Every color comes from MaterialTheme
 * except the Gold bullet, so the page follows whichever theme is active.
 */
package ac.made.sift.ui.onboarding

import ac.made.sift.ui.theme.MadeSignature
import ac.made.sift.ui.theme.Wordmark
import ac.made.sift.ui.theme.displayFont
import ac.made.sift.ui.theme.Gold
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PermissionScreen() {
    // The context is read here during composition, because the button's click lambda runs outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    // The content is centered vertically but aligned to the start horizontally, so every line
    // shares the left edge inside the 28dp padding.
    Column(
        modifier = Modifier.fillMaxSize().padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Wordmark("pingless", fontSize = 44.sp)
        Spacer(Modifier.height(10.dp))
        Text(
            "Receive only what matters.",
            fontSize = 19.sp,
            fontStyle = FontStyle.Italic,
            fontFamily = displayFont(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(32.dp))

        // Each call adds one bullet row, and rows appear in the order of these calls.
        Privacy("On-device only", "Every notification is read and sorted on this phone. Nothing is uploaded.")
        Privacy("Stays on your device", "Kept in encrypted storage on this phone, auto-cleared after 7 days, never sent anywhere.")
        Privacy("Can't phone home", "Ships with no internet permission. The OS won't let it send a thing.")
        Privacy("Calms, doesn't censor", "It clears the noise from your shade and keeps it for you. You stay in control, and you can leave filtering off to just watch.")

        Spacer(Modifier.height(32.dp))
        Text("To begin, allow Pingless to read notifications.", color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(12.dp))
        // The intent carries only the action, so the system opens its general notification-access
        // list rather than this app's own entry, which is why the hint below tells the user to
        // find the app by name.
        Button(
            onClick = { context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) },
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
            ),
        ) { Text("Grant notification access", modifier = Modifier.padding(vertical = 4.dp)) }
        Spacer(Modifier.height(10.dp))
        Text(
            "Find \"Pingless\" in the list, toggle it on, confirm. Then return here.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(36.dp))
        MadeSignature()
    }
}

/**
 * Draws one bullet row: a gold dot, a 12dp gap, then a title above a smaller, muted body.
 */
@Composable
private fun Privacy(title: String, body: String) {
    // Top alignment keeps the dot level with the title's first line when the body wraps, and the
    // 8dp vertical padding spaces consecutive rows apart.
    Row(modifier = Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.Top) {
        Text("•", color = Gold, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(title, color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
            Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, textAlign = TextAlign.Start)
        }
    }
}
