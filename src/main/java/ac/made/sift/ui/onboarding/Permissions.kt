/*
 * Access counts as granted only when this app's package name is among the system's enabled
 * notification listeners.
 */
package ac.made.sift.ui.onboarding

import android.content.Context
import androidx.core.app.NotificationManagerCompat

object Permissions {
    fun hasNotificationAccess(context: Context): Boolean =
        NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
}
