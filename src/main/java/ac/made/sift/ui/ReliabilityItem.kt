/*
 * Draws a card that asks for exemption from battery optimization, but only while the exemption is
 * missing.
 */
package ac.made.sift.ui

import android.content.Context
import android.os.PowerManager
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ReliabilityItem(private val context: Context) {
    @Composable
    fun LazyItemScope.Content() {
        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The check runs on each composition. Once the package is exempt, the item draws nothing.
        if (!power.isIgnoringBatteryOptimizations(context.packageName)) {
            ReliabilityCard { BatteryOptimization.request(context) }
        }
    }
}
