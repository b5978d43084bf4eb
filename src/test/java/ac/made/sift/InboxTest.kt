/*
 * Drives the Inbox tab through MainActivity, using either the TRY A SAMPLE button or a posted
 * notification as input, and checks the screen alongside the stored rows, statistics and
 * overrides. Each action is followed by waitFor, which idles the main looper between checks
 * because the view model's database work lands asynchronously. A second class seeds records inside
 * FreshApp before launch, so the view model meets them on its first load.
 */
package ac.made.sift

import ac.made.sift.data.LiveInbox
import ac.made.sift.data.ManagedApp
import ac.made.sift.data.NotificationRecord
import ac.made.sift.service.GatewayListenerService
import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.SemanticsMatcher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Inbox tab: samples, open, dismiss, mute and the edit sheet, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class InboxTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(FreshApp()).around(rule)

    /**
     * Reads up to 100 stored records from offset 0, which is more than any test here stores.
     */
    private fun records() = runBlocking { dao().recentRecords(0, 100) }
    private fun stat(pkg: String, cat: String) = runBlocking { dao().getStat(pkg, cat) }
    /**
     * Looks up with an empty channel, which is the key under which the mute and edit actions store
     * their overrides in these tests.
     */
    private fun override(pkg: String) = runBlocking { dao().getOverride(pkg, "") }

    /** Injects the next sample and waits until it is stored. */
    private fun sample(title: String) {
        rule.onNodeWithText("TRY A SAMPLE").performClick()
        // Waits on the stored record, so the next step starts only after the sample has been
        // written.
        rule.waitFor { records().any { it.title == title } }
    }

    @Test fun samplesAreSortedIntoGroupsWithHeaderCounts() {
        sample("Order picked up")
        sample("Flat 60% OFF today")
        // Header counts: two sorted and one kept quiet, the promo. Silenced rows stay hidden until
        // SHOW is tapped.
        rule.waitFor { rule.shown("2 SORTED · 1 KEPT QUIET") }
        rule.onNodeWithText("PRIORITY").assertExists()
        rule.onNodeWithText("Order picked up").assertExists()
        rule.onNodeWithText("SILENCED").assertExists()
        rule.onNodeWithText("Flat 60% OFF today").assertDoesNotExist()
        rule.onNodeWithText("SHOW").performClick()
        rule.onNodeWithText("Flat 60% OFF today").assertExists()
        rule.onNodeWithText("HIDE").assertExists()
        assertEquals(2, records().size)
    }

    @Test fun openSendsTheContentIntentAndDismissForgetsTheRow() {
        // The listener ignores unmanaged packages, so the package is added before posting.
        runBlocking { dao().addManaged(ManagedApp("com.whatsapp")) }
        val service = Robolectric.buildService(GatewayListenerService::class.java).create().get()
        val open = PendingIntent.getActivity(appContext, 0, Intent("ac.made.sift.test.OPEN"), PendingIntent.FLAG_IMMUTABLE)
        val n = Notification.Builder(appContext, "chats").setContentTitle("Amma").setContentText("Dinner at 8?")
            .setSmallIcon(android.R.drawable.ic_dialog_info).setContentIntent(open).build()
        service.onNotificationPosted(
            StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 10123, 0, n, Process.myUserHandle(), null, System.currentTimeMillis()),
        )
        rule.waitFor { records().isNotEmpty() && rule.shown("Amma") }

        rule.onNodeWithText("Amma").performClick()
        // Tapping the row fires the notification's content intent, which appears as the next
        // started activity on the application's shadow.
        assertEquals("ac.made.sift.test.OPEN", shadowOf(appContext as Application).nextStartedActivity.action)
        assertTrue(LiveInbox.items.value.single().seen)
        // The live item is marked seen at once, while the stored record and the opened count
        // update later.
        rule.waitFor { stat("com.whatsapp", "MESSAGES")?.opened == 1 && records().single().seen }

        rule.onNodeWithText("DISMISS").performClick()
        rule.waitFor { !rule.shown("Amma") }
        // Dismiss increments the dismissed count and deletes the stored record.
        rule.waitFor { stat("com.whatsapp", "MESSAGES")?.dismissed == 1 && records().isEmpty() }
    }

    @Test fun muteSilencesTheAppsChannel() {
        sample("Order picked up")
        rule.onNodeWithText("MUTE").performClick()
        // Mute stores an override at importance 2 that keeps the category. That moves the row into
        // the silenced group and changes the header to one sorted, one kept quiet.
        rule.waitFor { override("in.swiggy.android")?.importance == 2 }
        assertEquals("DELIVERIES", override("in.swiggy.android")!!.category)
        rule.waitFor { rule.shown("1 SORTED · 1 KEPT QUIET") }
        rule.onNodeWithText("SILENCED").assertExists()
        rule.onNodeWithText("Order picked up").assertDoesNotExist()
    }

    @Test fun editSheetSavesResetsAndBlocks() {
        // Advanced controls is switched on from the Apps tab before the edit sheet is used.
        rule.onNodeWithText("Apps").performClick()
        rule.switchOf("Advanced controls").performClick()
        rule.onNodeWithText("Inbox").performClick()
        sample("Order picked up")

        rule.onNodeWithText("EDIT").performClick()
        rule.onNodeWithText("Finance").performClick()
        // Sets the slider to 8 directly through its SetProgress semantics action.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(8f) }
        rule.onNodeWithText("Save preference").performClick()
        rule.waitFor { override("in.swiggy.android")?.category == "FINANCE" }
        assertEquals(8, override("in.swiggy.android")!!.importance)
        rule.waitFor { rule.shown("FINANCE") }

        rule.onNodeWithText("EDIT").performClick()
        // Default removes the override, so the row goes back to its package's DELIVERIES category.
        rule.onNodeWithText("Default").performClick()
        rule.waitFor { override("in.swiggy.android") == null && rule.shown("DELIVERIES") }

        rule.onNodeWithText("EDIT").performClick()
        rule.onNode(isToggleable()).performClick()
        // With the sheet's switch turned on, this stores ignored = true; the row disappears and
        // its stored record is deleted.
        rule.onNodeWithText("Never show this").performClick()
        rule.waitFor { !rule.shown("Order picked up") }
        rule.waitFor { override("in.swiggy.android")?.ignored == true && records().isEmpty() }
    }
}

/** Records stored before the view model starts come back into the inbox; week-old ones are purged. */
@RunWith(RobolectricTestRunner::class)
class InboxRestoreTest {
    private val now = System.currentTimeMillis()
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(
        FreshApp {
            // One record is an hour old and one is eight days old, past the seven-day window. Both
            // are written before the activity launches.
            persist(NotificationRecord("recent", "com.whatsapp", "WhatsApp", "Dinner at 8?", "", null, now - 3_600_000, "MESSAGES", 7, "r", false))
            persist(NotificationRecord("old", "com.whatsapp", "WhatsApp", "Last week", "", null, now - 8 * 86_400_000L, "MESSAGES", 7, "r", false))
        },
    ).around(rule)

    @Test fun storedRecordsComeBackAndOldOnesArePurged() {
        rule.waitFor { rule.shown("Dinner at 8?") }
        rule.onNodeWithText("Last week").assertDoesNotExist()
        // Only the recent key is left in the table, so the old record is deleted, not merely
        // hidden.
        assertEquals(listOf("recent"), runBlocking { dao().recentRecords(0, 100) }.map { it.key })
    }
}
