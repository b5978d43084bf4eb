package ac.made.sift.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ReliabilityItem(private val context: Context) {
    @Composable
    fun LazyItemScope.Content() {
        // Checked on every composition, so the card goes away once the exemption is granted.
        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!power.isIgnoringBatteryOptimizations(context.packageName)) {
            ReliabilityCard {
                // runCatching keeps a missing or refused settings screen from crashing the UI.
                runCatching {
                    context.startActivity(
                        Intent(
                            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                            Uri.parse("package:${context.packageName}"),
                        ),
                    )
                }
            }
        }
    }
}
