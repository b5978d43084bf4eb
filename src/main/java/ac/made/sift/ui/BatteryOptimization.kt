package ac.made.sift.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Asks the system to let this app run without battery optimisation. */
object BatteryOptimization {
    fun request(context: Context) {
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
