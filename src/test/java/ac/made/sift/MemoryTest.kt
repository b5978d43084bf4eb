/*
 * Checks the Memory tab against statistics and an override written straight into the DAO after the
 * tab is open, then checks the button that clears them. The screen follows the database flows
 * without any re-navigation, and waitFor gives it time to update.
 */
package ac.made.sift

import ac.made.sift.data.AppCategoryStat
import ac.made.sift.data.CategoryOverride
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Memory tab: learned rows, the hero card's figures, and forgetting them. */
@RunWith(RobolectricTestRunner::class)
class MemoryTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(FreshApp()).around(rule)


    @Test fun statsShowRowsAndHeroCardUntilForgotten() {
        rule.onNodeWithText("Memory").performClick()
        rule.onNodeWithText("Nothing learned yet.").assertExists()

        runBlocking {
            dao().upsertStat(AppCategoryStat("com.whatsapp", "MESSAGES", delivered = 10, opened = 8))
            dao().upsertStat(AppCategoryStat("com.instagram.android", "SOCIAL", delivered = 30, opened = 3))
            dao().upsertOverride(CategoryOverride("com.whatsapp", "", "MESSAGES", 8, updatedAt = 0))
        }
        // Traced figures: 40 delivered in total with 30 kept out of the way gives 75 per cent. The
        // row open rates are 8 of 10 = 80% and 3 of 30 = 10%.
        rule.waitFor { rule.shown("% quieter") }
        rule.onNodeWithText("75").assertExists()
        rule.onNodeWithText("Of 40 notifications, Pingless would have kept 30 out of your way, across 2 apps.").assertExists()
        rule.onNodeWithText("Whatsapp").assertExists()
        rule.onNodeWithText("80%").assertExists()
        rule.onNodeWithText("You open most of these · 10 seen, 8 opened").assertExists()
        rule.scrollTo("Forget everything Pingless learned")
        rule.onNodeWithText("10%").assertExists()
        rule.onNodeWithText("You skip most of these · 30 seen, 3 opened").assertExists()

        // Forgetting clears both the statistics and the override, and the empty state returns.
        rule.onNodeWithText("Forget everything Pingless learned").performClick()
        rule.waitFor { rule.shown("Nothing learned yet.") }
        runBlocking {
            assertTrue(dao().observeStats().first().isEmpty())
            assertNull(dao().getOverride("com.whatsapp", ""))
        }
    }
}
