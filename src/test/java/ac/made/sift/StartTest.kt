/*
 * Drives MainActivity under Robolectric through one user path: the access button must open the
 * notification-listener settings screen, and once access is granted and the activity resumes
 * again, it reports listening and the Apps and Memory tabs show their empty states. Each stage
 * prints the semantics tree to the test output.
 */
package ac.made.sift

import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start, as a user meets it: the permission gate, then the three tabs. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    /**
     * FreshApp is the outer rule, so its setup with access withheld runs before the activity
     * launches, and its teardown runs after the activity closes.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(FreshApp(granted = false)).around(rule)

    @Test fun permissionGateThenTabs() {
        rule.onNodeWithText("Grant notification access").performClick()
        assertEquals(
            Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
            shadowOf(rule.activity).nextStartedActivity.action,
        )
        println(rule.onRoot().printToString())

        grantAccess()
        // Dropping to STARTED pauses the resumed activity, and returning to RESUMED makes it
        // resume again, so it can pick up the grant made above.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.onNodeWithText("Listening.").assertExists()
        println(rule.onRoot().printToString())

        rule.onNodeWithText("Apps").performClick()
        rule.onNodeWithText("Filter notifications").assertExists()
        rule.onNodeWithText("Memory").performClick()
        rule.onNodeWithText("Nothing learned yet.").assertExists()
        println(rule.onRoot().printToString())
    }
}
