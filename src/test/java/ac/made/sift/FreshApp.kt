package ac.made.sift

import ac.made.sift.data.LiveInbox
import ac.made.sift.data.SiftDatabase
import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource

/**
 * Runs before the activity starts: a new database for this test's application (the app keeps one
 * in a static field), an empty inbox, and notification access when [granted].
 */
class FreshApp(private val granted: Boolean = true) : ExternalResource() {
    override fun before() {
        SiftDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        appContext.deleteDatabase("sift.db")
        SiftDatabase.get(appContext)
        LiveInbox.clear()
        // An empty list, not a missing one: NotificationManagerCompat keeps the last list it read.
        if (granted) grantAccess() else setListeners("")
    }
}

val appContext: Context get() = ApplicationProvider.getApplicationContext()

fun grantAccess() = setListeners("ac.made.sift/ac.made.sift.service.GatewayListenerService")

private fun setListeners(value: String) {
    Settings.Secure.putString(appContext.contentResolver, "enabled_notification_listeners", value)
}

fun dao() = SiftDatabase.get(appContext).dao()
