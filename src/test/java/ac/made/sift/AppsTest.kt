/*
 * Drives the Apps tab through the real activity under Robolectric. Before each test, two launcher
 * apps are installed in the shadow package manager and the tab is opened. The tests cover the
 * managed switches, the one-tap tidy action, stored settings, and the intents started by the
 * reliability card and the privacy link. Managed state is read straight from the DAO's flow as
 * well as from the screen.
 */
package ac.made.sift

import ac.made.sift.data.Prefs
import ac.made.sift.ui.theme.AppFont
import ac.made.sift.ui.theme.FontSettings
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Apps tab: the launcher apps, their switches, quick start and the settings. */
@RunWith(RobolectricTestRunner::class)
class AppsTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The chain order matters. FreshApp is the outer rule, so it resets the database and grants
     * access before the compose rule launches MainActivity; otherwise the permission screen would
     * appear instead of the tabs.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(FreshApp()).around(rule)

    @Before fun openAppsTab() {
        installLauncherApp("in.swiggy.android", "Swiggy")
        installLauncherApp("com.example.notes", "Notes")
        rule.onNodeWithText("Apps").performClick()
        // The app list fills in asynchronously, and scrollTo throws until the row exists, so its
        // success serves as the readiness signal.
        rule.waitUntil(5000) { runCatching { scrollTo("Notes") }.isSuccess }
    }

    /**
     * first() takes the current emission of the managed-package flow, blocking the test thread
     * while it waits.
     */
    private fun managed() = runBlocking { dao().observeManaged().first() }
    private fun scrollTo(text: String) = rule.scrollTo(text)

    @Test fun listAndManagedSwitches() {
        scrollTo("RECOMMENDED")
        scrollTo("ALL APPS · 0 MANAGED")
        rule.switchOf("Notes").performClick()
        rule.waitUntil { managed() == listOf("com.example.notes") }
        rule.waitUntil { rule.shown("ALL APPS · 1 MANAGED") }
        rule.switchOf("Notes").assertIsOn().performClick()
        rule.waitUntil { managed().isEmpty() }
        rule.waitUntil { rule.shown("ALL APPS · 0 MANAGED") }
        scrollTo("Privacy")
        // The delivery package is both recommended and installed, so its label appears twice, once
        // under RECOMMENDED and once under ALL APPS.
        assertEquals(2, rule.onAllNodesWithText("Swiggy").fetchSemanticsNodes().size)
    }

    @Test fun tidyMyPhoneManagesInstalledRecommendedAppsAndFilters() {
        scrollTo("Tidy my phone")
        rule.onNodeWithText("Tidy my phone").performClick()
        rule.waitUntil { managed().isNotEmpty() }
        // Only installed recommended packages become managed, so the notes app is left out.
        // Tidying also turns filtering on.
        assertEquals(listOf("in.swiggy.android"), managed())
        assertTrue(Prefs.filteringEnabled(appContext))
        rule.switchOf("Filter notifications").assertIsOn()
        rule.waitUntil { !rule.shown("Tidy my phone") }
    }

    @Test fun settingsAreSavedAndTheTypefaceLoadsAtStart() {
        rule.switchOf("Filter notifications").performClick()
        rule.switchOf("Advanced controls").performClick()
        assertTrue(Prefs.filteringEnabled(appContext))
        assertTrue(Prefs.advancedMode(appContext))

        scrollTo("CLEAN")
        rule.onNodeWithText("CLEAN").performClick()
        assertEquals(AppFont.CLEAN, FontSettings.current)
        assertEquals("CLEAN", Prefs.fontChoice(appContext))

        Prefs.setFontChoice(appContext, "MONO")
        // Recreation runs onCreate again, and its FontSettings.load must pick up the value written
        // directly into Prefs.
        rule.activityRule.scenario.recreate()
        assertEquals(AppFont.MONO, FontSettings.current)
    }

    @Test fun reliabilityCardAndPrivacyLinkStartTheirScreens() {
        scrollTo("Keep Pingless reliable")
        rule.onNodeWithText("Keep Pingless reliable").performClick()
        val battery = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        assertEquals("package:ac.made.sift", battery.dataString)

        scrollTo("Privacy")
        rule.onNodeWithText("Privacy").performClick()
        val link = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://legal.example/privacy.html", link.dataString)
    }

    /**
     * Adds a package with a MAIN/LAUNCHER activity so that a query for launcher activities finds
     * it under the given label.
     */
    private fun installLauncherApp(pkg: String, label: String) {
        val pm = shadowOf(appContext.packageManager)
        val app = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}
