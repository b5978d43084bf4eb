package ac.made.sift

import ac.made.sift.data.LiveInbox
import ac.made.sift.data.SiftDao
import ac.made.sift.data.SiftDatabase
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Runs before the activity starts: a new database for this test's application (the app keeps one
 * in a static field) holding what [seed] stores, an empty inbox, and notification access when
 * [granted].
 */
class FreshApp(
    private val granted: Boolean = true,
    private val seed: suspend SiftDao.() -> Unit = {},
) : ExternalResource() {
    override fun before() {
        SiftDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        appContext.deleteDatabase("sift.db")
        runBlocking { dao().seed() }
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

fun ComposeTestRule.shown(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.scrollTo(text: String) = onNode(hasScrollAction()).performScrollToNode(hasText(text))

/** The switch on the same row as [label]: the toggleable nearest to it on screen. */
fun ComposeTestRule.switchOf(label: String): SemanticsNodeInteraction {
    scrollTo(label)
    val y = onNodeWithText(label).fetchSemanticsNode().boundsInRoot.center.y
    val switches = onAllNodes(isToggleable())
    val nearest = switches.fetchSemanticsNodes().withIndex()
        .minBy { abs(it.value.boundsInRoot.center.y - y) }.index
    return switches[nearest]
}

/** Waits for [condition], letting the main looper run the view model's work between checks. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(3000) { waitForIdle(); condition() }
