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
        LiveInbox.clear()
        if (granted) grantAccess()
    }
}

val appContext: Context get() = ApplicationProvider.getApplicationContext()

fun grantAccess() {
    Settings.Secure.putString(
        appContext.contentResolver, "enabled_notification_listeners",
        "ac.made.sift/ac.made.sift.service.GatewayListenerService",
    )
}

fun dao() = SiftDatabase.get(appContext).dao()
