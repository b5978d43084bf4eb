/*
 * Calls GatewayListenerService.onNotificationPosted directly, as the system would, and checks the
 * live inbox, stored records, per-app statistics and whether the notification stays active in the
 * shadow's shade. The service does its work on a private coroutine scope, so each post joins that
 * scope's child jobs before the assertions run. The tests cover the managed-app gate, skipped
 * posts, filtering by preference and the seven-day purge on delivery.
 */
package ac.made.sift

import ac.made.sift.classifier.Category
import ac.made.sift.data.CategoryOverride
import ac.made.sift.data.LiveInbox
import ac.made.sift.data.ManagedApp
import ac.made.sift.data.NotificationRecord
import ac.made.sift.data.Prefs
import ac.made.sift.service.GatewayListenerService
import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The listener as the system drives it: each posted notification goes through onNotificationPosted. */
@RunWith(RobolectricTestRunner::class)
class ListenerTest {
    @get:Rule val fresh = FreshApp()
    private lateinit var service: GatewayListenerService
    /**
     * Each post gets a new id so that keys never collide and replace one another.
     */
    private var nextId = 1

    @Before fun createService() {
        service = Robolectric.buildService(GatewayListenerService::class.java).create().get()
    }

    /** Posts a notification (also active in the shade) and waits for the service's work on it. */
    private fun post(
        pkg: String, title: String, text: String, channel: String = "general",
        postTime: Long = System.currentTimeMillis(), build: Notification.Builder.() -> Unit = {},
    ): StatusBarNotification {
        val n = Notification.Builder(appContext, channel).setContentTitle(title).setContentText(text)
            .setSmallIcon(android.R.drawable.ic_dialog_info).apply(build).build()
        val sbn = StatusBarNotification(pkg, pkg, nextId++, "tag", 10123, 0, n, Process.myUserHandle(), null, postTime)
        // Registering the post as active lets a test tell whether the service cancelled it.
        shadowOf(service).addActiveNotification(sbn)
        service.onNotificationPosted(sbn)
        // The scope is private and read by reflection. Joining its current children makes the work
        // started by this post finish before the method returns.
        val scope = GatewayListenerService::class.java.getDeclaredField("scope")
            .apply { isAccessible = true }.get(service) as CoroutineScope
        runBlocking { scope.coroutineContext[Job]!!.children.forEach { it.join() } }
        return sbn
    }

    private fun active(sbn: StatusBarNotification) = service.activeNotifications.any { it.key == sbn.key }
    private fun records() = runBlocking { dao().recentRecords(0, 100) }
    private fun manage(vararg pkgs: String) = runBlocking { pkgs.forEach { dao().addManaged(ManagedApp(it)) } }

    @Test fun managedAppIsClassifiedShownStoredAndCounted() {
        manage("com.whatsapp")
        val sbn = post("com.whatsapp", "Amma", "Call me when you're free")

        val item = LiveInbox.items.value.single()
        assertEquals(sbn.key, item.key)
        // With no installed label for the package, the expected label is "whatsapp", the package's
        // last segment.
        assertEquals("whatsapp", item.appLabel)
        assertEquals(Category.MESSAGES, item.category)
        assertEquals(7, item.importance)
        assertEquals("general", item.channelId)
        val record = records().single()
        assertEquals(sbn.key, record.key)
        assertEquals("MESSAGES", record.category)
        assertFalse(record.seen)
        assertEquals(1, runBlocking { dao().getStat("com.whatsapp", "MESSAGES") }!!.delivered)

        // This package is not managed, so nothing is shown, stored or counted, and its
        // notification stays active.
        val other = post("com.instagram.android", "mira", "mira sent you a message")
        assertEquals(1, LiveInbox.items.value.size)
        assertEquals(1, records().size)
        assertNull(runBlocking { dao().getStat("com.instagram.android", "MESSAGES") })
        assertTrue(active(other))
    }

    @Test fun ownGroupSummaryAndBlankNotificationsAreSkipped() {
        manage("ac.made.sift", "com.whatsapp")
        // The app's own post, a group summary and a whitespace-only title are all dropped, even
        // though both packages are managed.
        post("ac.made.sift", "Pingless", "Sorting")
        post("com.whatsapp", "3 new messages", "from 2 chats") { setGroup("chats").setGroupSummary(true) }
        post("com.whatsapp", " ", "")
        assertTrue(LiveInbox.items.value.isEmpty())
        assertTrue(records().isEmpty())
    }

    @Test fun filteringCancelsIgnoredAndSilencedOnlyWhenOn() {
        manage("com.instagram.android")
        runBlocking {
            dao().upsertOverride(CategoryOverride("com.instagram.android", "ads", "PROMOTIONS", 1, ignored = true, updatedAt = 0))
        }
        Prefs.setFiltering(appContext, true)

        // There is an ignored override on channel "ads" and filtering is on. The post is cancelled
        // and neither shown nor stored, yet it is still counted as delivered.
        val ignored = post("com.instagram.android", "Boost your post", "Reach more people", channel = "ads")
        assertFalse(active(ignored))
        assertTrue(LiveInbox.items.value.isEmpty())
        assertTrue(records().isEmpty())
        assertEquals(1, runBlocking { dao().getStat("com.instagram.android", "PROMOTIONS") }!!.delivered)

        // A silenced verdict is cancelled from the shade but is still kept in the inbox and in
        // storage.
        val liked = post("com.instagram.android", "studio liked your photo", "")
        assertFalse(active(liked))
        assertEquals(liked.key, LiveInbox.items.value.single().key)
        assertEquals(liked.key, records().single().key)

        // With filtering off, both the ignored post and the silenced post stay active.
        Prefs.setFiltering(appContext, false)
        val shown = post("com.instagram.android", "Boost again", "Reach more people", channel = "ads")
        val quiet = post("com.instagram.android", "kai liked your photo", "")
        assertTrue(active(shown))
        assertTrue(active(quiet))
    }

    @Test fun deliveryPurgesHistoryOlderThanSevenDays() {
        manage("com.whatsapp")
        val day = 24 * 60 * 60 * 1000L
        val now = System.currentTimeMillis()
        runBlocking {
            // Ages of 8 and 6 days sit either side of the seven-day limit, so the next delivery
            // purges only the older record.
            for ((key, age) in listOf("old" to 8 * day, "recent" to 6 * day)) {
                dao().persist(NotificationRecord(key, "com.whatsapp", "WhatsApp", "t", "x", null, now - age, "MESSAGES", 7, "r", false))
            }
        }
        val sbn = post("com.whatsapp", "Amma", "Dinner?")
        assertEquals(setOf(sbn.key, "recent"), records().map { it.key }.toSet())
    }
}
