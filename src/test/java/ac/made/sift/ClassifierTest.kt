/*
 * Runs Classifier.classify against a new Room database for each test, seeding overrides and
 * per-app statistics through the DAO and checking the category, importance and action of each
 * verdict. The assertions fix several precedences: a one-time code beats an ignored override, a
 * known package's default beats the app's own category hint, and keyword rules, the open-rate
 * nudge and the low-channel cap each adjust the base score. In these assertions, 7 and above
 * deliver, 4 to 6 summarise, and 3 and below silence. The last test checks the in-memory LiveInbox
 * ordering, merging and size cap.
 */
package ac.made.sift

import ac.made.sift.classifier.Action
import ac.made.sift.classifier.Category
import ac.made.sift.classifier.Classification
import ac.made.sift.classifier.ClassificationInput
import ac.made.sift.classifier.Classifier
import ac.made.sift.data.AppCategoryStat
import ac.made.sift.data.CapturedNotification
import ac.made.sift.data.CategoryOverride
import ac.made.sift.data.LiveInbox
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Classifier.classify through the app's own Room DAO, one test per path. */
@RunWith(RobolectricTestRunner::class)
class ClassifierTest {
    @get:Rule val fresh = FreshApp()

    /**
     * The channel defaults to "c", the same channel the override helper writes. This means a
     * stored override applies to every call for that package.
     */
    private fun classify(
        pkg: String, title: String, text: String = "", channel: String? = "c",
        androidCategory: String? = null, channelImportance: Int = -1000,
    ): Classification = runBlocking {
        Classifier(dao()).classify(ClassificationInput(pkg, title, text, channel, androidCategory, channelImportance))
    }

    private fun override(importance: Int, ignored: Boolean = false) = runBlocking {
        // Every call upserts the same package and channel key, so a later call replaces the
        // earlier override.
        dao().upsertOverride(CategoryOverride("com.example.app", "c", "WORK", importance, ignored, 0))
    }

    private fun stat(pkg: String, cat: Category, delivered: Int, opened: Int) = runBlocking {
        dao().upsertStat(AppCategoryStat(pkg, cat.name, delivered, opened))
    }

    private fun assertVerdict(c: Classification, category: Category, importance: Int, action: Action) {
        assertEquals(category, c.category)
        assertEquals(importance, c.importance)
        assertEquals(action, c.action)
    }

    @Test fun oneTimeCodeIsDeliveredEvenAgainstAnIgnoredOverride() {
        override(0, ignored = true)
        // Both the digits in the text and the OTP word in the title count as a one-time code.
        // Either way the ignored override is bypassed and the verdict is forced to FINANCE at 10.
        assertVerdict(classify("com.example.app", "Sign in", "Your code is 482913"), Category.FINANCE, 10, Action.DELIVER)
        assertVerdict(classify("com.example.app", "Your OTP", "do not share"), Category.FINANCE, 10, Action.DELIVER)
    }

    @Test fun overrideIgnoresOrPinsAClampedImportance() {
        override(9, ignored = true)
        val ignored = classify("com.example.app", "Weekly digest")
        // An ignored override silences at 0 whatever importance it stores, and the verdict carries
        // the ignored flag.
        assertVerdict(ignored, Category.WORK, 0, Action.SILENCE)
        assertTrue(ignored.ignored)
        // The stored importance is clamped into 0..10: 14 becomes 10 and delivers, 5 summarises,
        // and -3 becomes 0 and silences.
        override(14)
        assertVerdict(classify("com.example.app", "Weekly digest"), Category.WORK, 10, Action.DELIVER)
        override(5)
        assertVerdict(classify("com.example.app", "Weekly digest"), Category.WORK, 5, Action.SUMMARIZE)
        override(-3)
        assertVerdict(classify("com.example.app", "Weekly digest"), Category.WORK, 0, Action.SILENCE)
    }

    @Test fun knownPackageDefaultBeatsTheAppsOwnCategory() {
        // The mail package's own default of WORK at 6 wins over the app's call hint.
        assertVerdict(classify("com.google.android.gm", "Lunch", androidCategory = "call"), Category.WORK, 6, Action.SUMMARIZE)
        // An unknown package falls back to the app's category hint: call maps to MESSAGES at 9.
        // Without a hint it gets OTHER at 4.
        val hinted = classify("com.example.voip", "Incoming call", androidCategory = "call")
        assertVerdict(hinted, Category.MESSAGES, 9, Action.DELIVER)
        assertEquals("Based on the app's own labelling.", hinted.reason)
        assertVerdict(classify("com.example.voip", "Hello"), Category.OTHER, 4, Action.SUMMARIZE)
        assertVerdict(classify("com.android.settings", "Update ready"), Category.SYSTEM, 6, Action.SUMMARIZE)
    }

    @Test fun keywordRulesInTheirOrder() {
        // finance without promo
        assertVerdict(classify("com.example.app", "Rs 500 debited", "from your a/c ending 1234"), Category.FINANCE, 9, Action.DELIVER)
        // promo demotes, unless delivery or money words are present
        assertVerdict(classify("in.swiggy.android", "Flat 60% off today"), Category.PROMOTIONS, 1, Action.SILENCE)
        // Delivery words keep a promo-looking title from being demoted, giving DELIVERIES at 9.
        assertVerdict(classify("in.swiggy.android", "Order now", "arriving in 10 mins"), Category.DELIVERIES, 9, Action.DELIVER)
        // A money word stops the promo demotion, but the text does not qualify as FINANCE, so it
        // lands in OTHER at 4.
        assertVerdict(classify("com.example.app", "Cashback offer", "on your next payment"), Category.OTHER, 4, Action.SUMMARIZE)
        // a DM upgrades only social and messaging apps
        assertVerdict(classify("com.instagram.android", "mira", "mira sent you a message"), Category.MESSAGES, 8, Action.DELIVER)
        // The same direct-message wording in a shopping package does not become MESSAGES; it stays
        // in that package's DELIVERIES category at 7.
        assertVerdict(classify("com.flipkart.android", "Seller sent you a note"), Category.DELIVERIES, 7, Action.DELIVER)
        // work and delivery upgrades, social engagement drops
        assertVerdict(classify("com.Slack", "Task assigned to you"), Category.WORK, 8, Action.DELIVER)
        assertVerdict(classify("com.grofers.customerapp", "Order picked up"), Category.DELIVERIES, 9, Action.DELIVER)
        // Engagement wording such as a liked photo drops a social post to 2, which silences it.
        assertVerdict(classify("com.instagram.android", "kai liked your photo"), Category.SOCIAL, 2, Action.SILENCE)
    }

    /**
     * Traced thresholds for the messaging package, whose base is 7. Four deliveries all opened
     * change nothing. Ten deliveries with 6 opened (60%) lift the score by 2 to 9. Twenty with 3
     * opened (15%) drop it by 2 to 5, which summarises. Twenty with 5 opened (25%) leave it at 7.
     */
    @Test fun learningNudgesByOpenRateAfterFiveDeliveries() {
        stat("com.whatsapp", Category.MESSAGES, delivered = 4, opened = 4)
        assertVerdict(classify("com.whatsapp", "Amma", "Call me"), Category.MESSAGES, 7, Action.DELIVER)

        stat("com.whatsapp", Category.MESSAGES, delivered = 10, opened = 6)
        val lifted = classify("com.whatsapp", "Amma", "Call me")
        assertEquals(9, lifted.importance)
        assertEquals("Default for this app You usually open these.", lifted.reason)

        stat("com.whatsapp", Category.MESSAGES, delivered = 20, opened = 3)
        val dropped = classify("com.whatsapp", "Amma", "Call me")
        assertVerdict(dropped, Category.MESSAGES, 5, Action.SUMMARIZE)
        assertEquals("Default for this app You usually skip these.", dropped.reason)

        stat("com.whatsapp", Category.MESSAGES, delivered = 20, opened = 5)
        assertEquals(7, classify("com.whatsapp", "Amma", "Call me").importance)

        stat("com.phonepe.app", Category.FINANCE, delivered = 5, opened = 5)
        assertEquals(10, classify("com.phonepe.app", "Payment successful").importance)
    }

    @Test fun lowChannelImportanceCapsAtThree() {
        val capped = classify("com.whatsapp", "Amma", "Call me", channelImportance = 2)
        // A channel importance of 2 caps the score at 3, which silences, and sets its own reason.
        // A channel importance of 3 leaves the usual 7.
        assertVerdict(capped, Category.MESSAGES, 3, Action.SILENCE)
        assertEquals("The app itself marks these low priority.", capped.reason)
        assertEquals(7, classify("com.whatsapp", "Amma", "Call me", channelImportance = 3).importance)
    }

    @Test fun liveInboxRepostSeedAndCap() {
        // Every item shares its package and category, so only key, time and seen vary, and the
        // assertions isolate ordering and merging.
        fun item(key: String, time: Long, seen: Boolean = false) = CapturedNotification(
            key, "p", "P", "t", "x", null, time, Category.OTHER, 4, Action.SUMMARIZE, "r", seen)
        LiveInbox.add(item("a", 1))
        LiveInbox.add(item("b", 2))
        // Re-adding key a replaces its entry rather than duplicating it. With time 3 it now sorts
        // ahead of b.
        LiveInbox.add(item("a", 3))
        assertEquals(listOf("a", "b"), LiveInbox.items.value.map { it.key })

        LiveInbox.markSeen("b")
        // Seeding merges by key and sorts newest first: c(5), a(3), b(2), d(0). The existing b
        // keeps its seen flag even though the seeded copy is unseen.
        LiveInbox.seed(listOf(item("b", 2), item("c", 5), item("d", 0)))
        assertEquals(listOf("c", "a", "b", "d"), LiveInbox.items.value.map { it.key })
        assertTrue(LiveInbox.items.value.first { it.key == "b" }.seen)

        LiveInbox.clear()
        // This makes 201 adds with times 0..200. Only the 200 newest stay, so k0 is dropped, k200
        // leads and k1 is last.
        repeat(201) { LiveInbox.add(item("k$it", it.toLong())) }
        assertEquals(200, LiveInbox.items.value.size)
        assertEquals("k200", LiveInbox.items.value.first().key)
        assertEquals("k1", LiveInbox.items.value.last().key)
    }
}
